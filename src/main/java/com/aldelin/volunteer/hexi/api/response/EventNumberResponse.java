package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.EventNumber;

/**
 * @Description: 事件数量
 */


public class EventNumberResponse extends BaseGatewayResponse<EventNumber> {
}
