package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PointRank;

/**
 * 积分排行
 */

public class PointRankResponse extends BaseGatewayResponse<PointRank>{
}
