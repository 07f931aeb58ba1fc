/*
 * Gateway result whose inner payload is a single Boolean value.
 */
package com.aldelin.volunteer.hexi.api.response;

public class BooleanResponse extends BaseGatewayResponse<Boolean>{


}
