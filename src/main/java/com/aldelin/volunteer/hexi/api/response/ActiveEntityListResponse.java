package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.ActiveEntity;

import java.util.ArrayList;

/**
 * 活动
 */
public class ActiveEntityListResponse extends BaseGatewayResponse<ArrayList<ActiveEntity>> {
}
