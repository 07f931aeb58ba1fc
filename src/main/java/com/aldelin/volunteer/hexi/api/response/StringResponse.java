/*
 * Gateway result whose inner payload is a single String value.
 */
package com.aldelin.volunteer.hexi.api.response;

public class StringResponse extends BaseGatewayResponse<String> {
}
