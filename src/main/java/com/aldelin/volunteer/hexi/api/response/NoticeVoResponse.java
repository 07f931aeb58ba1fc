package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.NoticeVo;

/**
 * @Description: 政钉详情
 */

public class NoticeVoResponse extends BaseGatewayResponse<NoticeVo> {

}
