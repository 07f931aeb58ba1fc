package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.AreaSpecialEntity;

/**
 * 个性化服务专区响应
 */

public class AreaSpecialResponse extends BaseGatewayResponse<AreaSpecialEntity> {
}
