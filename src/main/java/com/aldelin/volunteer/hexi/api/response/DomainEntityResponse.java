/*
 * Gateway result whose inner payload is a single DomainEntity.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.DomainEntity;

public class DomainEntityResponse extends BaseGatewayResponse<DomainEntity> {
}
