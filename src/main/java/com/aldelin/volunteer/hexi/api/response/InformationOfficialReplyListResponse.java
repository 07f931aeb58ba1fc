/*
 * Gateway result whose inner payload is a list of InformationOfficialReply entries.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.InformationOfficialReply;

import java.util.ArrayList;

public class InformationOfficialReplyListResponse extends BaseGatewayResponse<ArrayList<InformationOfficialReply>> {
}
