package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.volunteer.hexi.api.entity.Comment;
import com.aldelin.volunteer.hexi.api.entity.PageEntity;

/**
 * 评论列表响应
 */

public class CommentListResponse extends BaseGatewayResponse<PageEntity<Comment>> {
}
