package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.Organization;

import java.util.ArrayList;

/**
 * 解析服务端数据
 */

public class OrganizationResponse extends BaseGatewayResponse<ArrayList<Organization>> {

}
