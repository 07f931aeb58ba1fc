package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.AreaThemeLabel;

/**
 * 主题专区栏目响应数据
 */

public class AreaThemeLabelResponse extends BaseGatewayResponse<AreaThemeLabel> {
}
