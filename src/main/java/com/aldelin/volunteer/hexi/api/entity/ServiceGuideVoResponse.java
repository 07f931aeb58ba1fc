/*
 * Fixes the gateway response's payload type to ServiceGuideVo.
 */
package com.aldelin.volunteer.hexi.api.entity;

import com.aldelin.volunteer.hexi.api.response.BaseGatewayResponse;

public class ServiceGuideVoResponse extends BaseGatewayResponse<ServiceGuideVo> {

}
