package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.PageEntity;
import com.aldelin.volunteer.hexi.api.entity.RecoreVo;

/**
 * @Description: 乡村振兴列表详情
 */

public class RecoreVoListResponse extends BaseGatewayResponse<PageEntity<RecoreVo>> {
}
