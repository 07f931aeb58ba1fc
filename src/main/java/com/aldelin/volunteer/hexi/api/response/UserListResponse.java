/*
 * Gateway response type whose payload is a PageEntity page of UserBasicInfo entries.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PageEntity;
import com.aldelin.volunteer.hexi.api.entity.UserBasicInfo;

public class UserListResponse extends BaseGatewayResponse<PageEntity<UserBasicInfo>> {
}
