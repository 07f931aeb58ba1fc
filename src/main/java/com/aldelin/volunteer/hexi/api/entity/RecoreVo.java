/*
 * Serializable wrapper that pairs an ExchangeRecord with two image URLs.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class RecoreVo implements Serializable {
    private static final long serialVersionUID = 1L;
    public ExchangeRecord exchangeRecord;
    public String androidGoodsUrl;
    public String androidThumbnailImgUrl;
}
