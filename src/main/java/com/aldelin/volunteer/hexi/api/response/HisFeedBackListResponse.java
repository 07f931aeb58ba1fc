package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.HisFeedBackVo;
import com.aldelin.volunteer.hexi.api.entity.PageEntity;

/**
 * @Description: 历史反馈列表
 */

public class HisFeedBackListResponse extends BaseGatewayResponse<PageEntity<HisFeedBackVo>> {
}
