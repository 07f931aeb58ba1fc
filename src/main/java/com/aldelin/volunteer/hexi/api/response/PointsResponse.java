/*
 * Gateway result whose inner payload is a single Points object.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.Points;

public class PointsResponse extends BaseGatewayResponse<Points> {
}
