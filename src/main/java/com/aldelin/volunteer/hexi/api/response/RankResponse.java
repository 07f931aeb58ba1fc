/*
 * Gateway result whose inner payload is a single Rank object.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.Rank;

public class RankResponse extends BaseGatewayResponse<Rank> {
}
