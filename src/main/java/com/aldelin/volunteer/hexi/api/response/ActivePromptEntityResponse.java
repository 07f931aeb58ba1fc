package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.ActivePromptEntity;

/**
 * 预告
 */

public class ActivePromptEntityResponse  extends BaseGatewayResponse<ActivePromptEntity> {
}
