package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.InformationVo;

/**
 * @Description: 单一信息详情
 */


public class InformationVoResponse extends BaseGatewayResponse<InformationVo> {
}
