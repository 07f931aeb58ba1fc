/*
 * Fixes the gateway response's payload type to a page of ServiceGuide, so the type argument stays
 * readable through reflection.
 */
package com.aldelin.volunteer.hexi.api.entity;

import com.aldelin.volunteer.hexi.api.response.BaseGatewayResponse;

public class ServiceGuideListResponse extends
        BaseGatewayResponse<PageEntity<ServiceGuide>> {

}
