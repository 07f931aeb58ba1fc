package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PageEntity;
import com.aldelin.volunteer.hexi.api.entity.TaskMsgEntity;

/**
 * 任务消息列表
 */

public class TaskMsgListResponse extends BaseGatewayResponse<PageEntity<TaskMsgEntity>> {
}
