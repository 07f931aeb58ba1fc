package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PointsRule;

/**
 * 积分规则
 */

public class PointsRuleResponse extends BaseGatewayResponse<PointsRule>{

}
