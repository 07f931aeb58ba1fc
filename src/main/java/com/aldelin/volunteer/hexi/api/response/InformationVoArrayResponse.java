package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.InformationVo;

import java.util.ArrayList;

/**
 * @Description: 查看下一级详情
 */

public class InformationVoArrayResponse extends BaseGatewayResponse<ArrayList<InformationVo>> {
}
