package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.Comment;

/**
 * 新增评论响应
 */

public class AddCommentResponse extends BaseGatewayResponse<Comment> {
}
