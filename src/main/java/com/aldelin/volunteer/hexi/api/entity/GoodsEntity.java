/*
 * Serializable holder for a goods entry with an id, a name, two image URLs and the needed points
 * stored as a String.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class GoodsEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String commodityThumbnailImgUrl;
    public  String commodityImgUrl;
    public String needPoint;
    public String commodityName;
    public long id;
}
