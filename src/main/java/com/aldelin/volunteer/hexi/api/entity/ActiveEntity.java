/*
 * Serializable holder with public fields for an item's image, title, description, link and share
 * URLs, link and jump types, and ids.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class ActiveEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public int resId;
    public  String linkType;
    public int jumpType;
    public  String linkUrl;
    public String shareUrl;
    public long operationNoticeId;
    public long id;
    public String androidImgUrl;
    public String title;
    public String description;
}
