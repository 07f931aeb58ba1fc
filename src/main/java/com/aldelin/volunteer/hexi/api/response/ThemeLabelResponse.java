package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.ThemeLabel;

import java.util.List;

/**
 * Description: (话题标签列表接口返回实体)
 */
public class ThemeLabelResponse extends BaseGatewayResponse<List<ThemeLabel>> {
}
