package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.TaskReply;

/**
 * 添加任务回复
 */

public class AddTaskReplyResponse extends BaseGatewayResponse<TaskReply> {

}
