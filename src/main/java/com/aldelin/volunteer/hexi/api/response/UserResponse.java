/*
 * Gateway response type whose payload is a single UserBasicInfo value.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.UserBasicInfo;

public class UserResponse extends BaseGatewayResponse<UserBasicInfo> {
}
