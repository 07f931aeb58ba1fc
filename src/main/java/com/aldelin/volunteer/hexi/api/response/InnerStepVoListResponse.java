/*
 * Gateway result whose inner payload is a list of InnerStepVo entries.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.InnerStepVo;

import java.util.ArrayList;

public class InnerStepVoListResponse extends BaseGatewayResponse<ArrayList<InnerStepVo>> {

}
