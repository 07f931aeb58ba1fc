package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.SignArea;

import java.util.ArrayList;

/**
 * 签到范围列表图片
 */


public class SignAreaResponse extends BaseGatewayResponse<ArrayList<SignArea>> {
}
