/*
 * Gateway result whose inner payload is a single SignScore object.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.SignScore;

public class SignScoreResponse extends BaseGatewayResponse<SignScore> {
}
