package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.HisFeedBackVo;

/**
 * @Description: 历史反馈详情
 */


public class HisFeedBackDetailResponse extends BaseGatewayResponse<HisFeedBackVo> {
}
