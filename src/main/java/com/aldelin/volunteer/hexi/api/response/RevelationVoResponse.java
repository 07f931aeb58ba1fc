package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PageEntity;
import com.aldelin.volunteer.hexi.api.entity.RevelationVo;

/**
 * @Description 主题专区 列表数据
 */
public class RevelationVoResponse extends BaseGatewayResponse<PageEntity<RevelationVo>> {
}
