package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PageEntity;

/**
 * 签到历史记录
 */

public class SignHistoryResponse extends BaseGatewayResponse<PageEntity<SignHistory>> {
}
