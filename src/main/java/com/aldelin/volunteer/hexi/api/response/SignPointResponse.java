package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.SignPoints;

/**
 *
 * @Description: 签到详情
 */

public class SignPointResponse extends BaseGatewayResponse<SignPoints> {
}
