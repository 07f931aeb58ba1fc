package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PageEntity;
import com.aldelin.volunteer.hexi.api.entity.TaskEntity;

/**
 * 任务列表返回结果
 */

public class TaskListResponse extends BaseGatewayResponse<PageEntity<TaskEntity>> {
}
