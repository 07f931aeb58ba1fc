/*
 * Fixes the gateway response's payload type to ServiceSafeVo.
 */
package com.aldelin.volunteer.hexi.api.entity;

import com.aldelin.volunteer.hexi.api.response.BaseGatewayResponse;

public class ServiceSafeVoResponse extends BaseGatewayResponse<ServiceSafeVo> {

}
