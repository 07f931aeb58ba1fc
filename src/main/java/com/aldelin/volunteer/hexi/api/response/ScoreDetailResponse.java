package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PageEntity;
import com.aldelin.volunteer.hexi.api.entity.ScoreEntity;

/**
 * @Description: 积分明细
 */

public class ScoreDetailResponse extends BaseGatewayResponse<PageEntity<ScoreEntity>> {
}
