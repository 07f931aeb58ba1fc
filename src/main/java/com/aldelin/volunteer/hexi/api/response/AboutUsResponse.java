package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.AboutUsInfo;

/**
 * 关于我们
 */
public class AboutUsResponse extends BaseGatewayResponse<AboutUsInfo> {
}
