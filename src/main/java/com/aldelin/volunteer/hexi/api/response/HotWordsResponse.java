package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.Hotsearch;

import java.util.ArrayList;

/**
 * "热词搜索"
 * 解析服务端数据
 */

public class HotWordsResponse extends BaseGatewayResponse<ArrayList<Hotsearch>> {

}
