/*
 * Gateway response type whose payload is a single TopicVo value.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.TopicVo;

public class TopicVoResponse extends BaseGatewayResponse<TopicVo> {
}
