package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.Custom;

/**
 * @Description: 判断自定义地图是否编辑
 */

public class CustomResponse extends BaseGatewayResponse<Custom> {
}
