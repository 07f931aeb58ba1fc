/*
 * Gateway response type whose payload is a PageEntity page of WeeklySelection entries.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PageEntity;
import com.aldelin.volunteer.hexi.api.entity.WeeklySelection;

public class WeeklySelectionListResponse extends BaseGatewayResponse<PageEntity<WeeklySelection>> {

}
