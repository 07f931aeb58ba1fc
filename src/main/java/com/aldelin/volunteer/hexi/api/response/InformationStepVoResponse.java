package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.InformationStepVo;

import java.util.ArrayList;

/**
 * @Description: 信息流转步骤集合
 */

public class InformationStepVoResponse extends BaseGatewayResponse<ArrayList<InformationStepVo>> {
}
