package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PageEntity;
import com.aldelin.volunteer.hexi.api.entity.TaskReply;

/**
 * 任务回复列表
 */

public class TaskReplyListResponse extends BaseGatewayResponse<PageEntity<TaskReply>> {
}
