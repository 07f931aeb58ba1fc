package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PageEntity;
import com.aldelin.volunteer.hexi.api.entity.WonderfulRecommend;

/**
 * Description: (精彩推荐内容)
 */

public class WonderfulResponse extends BaseGatewayResponse<PageEntity<WonderfulRecommend>> {
}
