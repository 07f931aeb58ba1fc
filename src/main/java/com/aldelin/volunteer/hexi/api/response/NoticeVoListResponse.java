package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.NoticeVo;
import com.aldelin.volunteer.hexi.api.entity.PageEntity;

/**
 * @Description: 政钉系统
 */

public class NoticeVoListResponse extends BaseGatewayResponse<PageEntity<NoticeVo>> {
}
