package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.ClueStatistics;

/**
 * @Description: 话题统计
 */


public class ClueStatisticsResponse extends BaseGatewayResponse<ClueStatistics> {
}
