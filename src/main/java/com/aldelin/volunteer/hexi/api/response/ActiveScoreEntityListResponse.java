/*
 * Typed gateway result whose inner payload is a list of ActiveScoreEntity items.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.ActiveScoreEntity;

import java.util.ArrayList;

public class ActiveScoreEntityListResponse extends BaseGatewayResponse<ArrayList<ActiveScoreEntity>>{
}
