package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.HistorySignEntity;
import com.aldelin.volunteer.hexi.api.entity.PageEntity;

/**
 *
 * @Description: 我的足迹
 */

public class HistorySignResponse extends BaseGatewayResponse<PageEntity<HistorySignEntity>> {
}
