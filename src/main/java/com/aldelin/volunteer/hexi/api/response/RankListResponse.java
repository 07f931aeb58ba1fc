package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PageEntity;
import com.aldelin.volunteer.hexi.api.entity.Rank;

/**
 * 排行列表返回结果
 *
 */

public class RankListResponse extends BaseGatewayResponse<PageEntity<Rank>> {
}
