package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.AppConfig;

/**
 * 通用app配置相关信息
 */
public class AppConfigResponse extends BaseGatewayResponse<AppConfig> {
}
