package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.CategoryPhoneEntity;
import com.aldelin.volunteer.hexi.api.entity.PageEntity;

/**
 * @Description: 分类电话列表
 */

public class CategoryPhoneEntityListResponse extends BaseGatewayResponse<PageEntity<CategoryPhoneEntity>> {
}
