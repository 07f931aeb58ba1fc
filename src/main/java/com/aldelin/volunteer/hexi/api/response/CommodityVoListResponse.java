/*
 * Gateway result carrying one page of CommodityVo items inside a PageEntity wrapper.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.CommodityVo;
import com.aldelin.volunteer.hexi.api.entity.PageEntity;

public class CommodityVoListResponse extends BaseGatewayResponse<PageEntity<CommodityVo>> {

}
