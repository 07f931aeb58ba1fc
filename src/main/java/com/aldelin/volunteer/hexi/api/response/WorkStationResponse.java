/*
 * Gateway response type whose payload is a single WorkStation value.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.WorkStation;

public class WorkStationResponse extends BaseGatewayResponse<WorkStation> {


}
