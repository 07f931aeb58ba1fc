package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.GoodsEntity;
import com.aldelin.volunteer.hexi.api.entity.PageEntity;

/**
 * @Description: 商品数据 集合
 */


public class GoodsEntityResponse extends BaseGatewayResponse<PageEntity<GoodsEntity>>{
}
