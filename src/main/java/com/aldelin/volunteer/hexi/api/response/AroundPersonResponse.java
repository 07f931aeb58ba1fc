package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.AroundPerson;
import com.aldelin.volunteer.hexi.api.entity.PageEntity;

/**
 * @Description 附近人
 */

public class AroundPersonResponse extends BaseGatewayResponse<PageEntity<AroundPerson>> {
}
