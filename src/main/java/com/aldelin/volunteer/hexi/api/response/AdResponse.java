package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.AdEntity;

/**
 * 广告页
 */

public class AdResponse extends BaseGatewayResponse<AdEntity> {
}
