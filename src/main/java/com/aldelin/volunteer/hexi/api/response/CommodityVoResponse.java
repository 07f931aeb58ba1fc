package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.CommodityVo;

/**
 * @Description: 单一公文详情
 */


public class CommodityVoResponse extends BaseGatewayResponse<CommodityVo> {
}
