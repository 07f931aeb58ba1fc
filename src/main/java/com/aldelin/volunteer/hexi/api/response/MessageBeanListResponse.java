package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.MessageBean;
import com.aldelin.volunteer.hexi.api.entity.PageEntity;

/**
 * @Description: 消息列表数据
 */

public class MessageBeanListResponse extends BaseGatewayResponse<PageEntity<MessageBean>> {
}
