/*
 * Gateway result carrying one page of RecommentEntity items inside a PageEntity wrapper.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PageEntity;
import com.aldelin.volunteer.hexi.api.entity.RecommentEntity;

public class RecommentResponse extends BaseGatewayResponse<PageEntity<RecommentEntity>> {
}
