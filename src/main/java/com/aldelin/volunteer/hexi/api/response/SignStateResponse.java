package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.SignState;

/**
 *
 *
 * @Description: 签到和签退返回结果
 */

public class SignStateResponse extends BaseGatewayResponse<SignState> {
}
