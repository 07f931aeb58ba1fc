package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.entity.PageEntity;

/**
 * @Description: 信息流列表
 */

public class InformationVoListResponse extends BaseGatewayResponse<PageEntity<InformationVo>> {
}
