package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PageEntity;
import com.aldelin.volunteer.hexi.api.entity.TopicVo;

/**
 * Description: (随手拍列表)
 */

public class TopicVoListResponse extends BaseGatewayResponse<PageEntity<TopicVo>> {
}
