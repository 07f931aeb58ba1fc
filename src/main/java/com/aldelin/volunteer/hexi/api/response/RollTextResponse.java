package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.RollText;

import java.util.ArrayList;

/**
 * @Description: 政务公开
 */


public class RollTextResponse extends BaseGatewayResponse<ArrayList<RollText>> {
}
