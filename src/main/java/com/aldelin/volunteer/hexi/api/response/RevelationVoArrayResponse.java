package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.RevelationVo;

import java.util.ArrayList;

/**
 * @Description: 主题专区 正面表态的数据
 */

public class RevelationVoArrayResponse extends BaseGatewayResponse<ArrayList<RevelationVo>> {
}
