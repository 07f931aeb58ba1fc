package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.ConvenienceVo;

import java.util.ArrayList;

/**
 * @Description: 便民信息列表
 */


public class ConvenienceVoListResponse extends BaseGatewayResponse<ArrayList<ConvenienceVo>>{
}
