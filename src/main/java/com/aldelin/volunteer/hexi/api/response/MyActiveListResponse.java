/*
 * Gateway result carrying one page of MyActiveEntity items inside a PageEntity wrapper.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.MyActiveEntity;
import com.aldelin.volunteer.hexi.api.entity.PageEntity;

public class MyActiveListResponse extends BaseGatewayResponse<PageEntity<MyActiveEntity>> {
}
