package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PageEntity;
import com.aldelin.volunteer.hexi.api.entity.PriseUser;

/**
 * 点赞人员
 */

public class PriseUserListResponse extends BaseGatewayResponse<PageEntity<PriseUser>> {
}
