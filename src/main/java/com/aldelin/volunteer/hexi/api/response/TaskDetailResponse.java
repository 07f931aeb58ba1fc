package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.TaskEntity;

/**
 * 任务明细返回结果
 */

public class TaskDetailResponse extends BaseGatewayResponse<TaskEntity> {
}
