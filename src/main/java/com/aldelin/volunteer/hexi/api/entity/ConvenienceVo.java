/*
 * Serializable holder for a linked item with an id, a resource id, a title, a link URL and an
 * image URL.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class ConvenienceVo implements Serializable {

    private static final long serialVersionUID = 1L;
    public long id;
    public int resId;
    public String title;
    public String linkUrl;
    public  String androidImgUrl;
}
