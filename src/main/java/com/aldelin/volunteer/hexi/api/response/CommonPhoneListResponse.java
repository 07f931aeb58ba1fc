package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.CommonPhone;
import com.aldelin.volunteer.hexi.api.entity.PageEntity;

/**
 * @Description: 常用电话列表响应类
 */

public class CommonPhoneListResponse extends BaseGatewayResponse<PageEntity<CommonPhone>> {
}
