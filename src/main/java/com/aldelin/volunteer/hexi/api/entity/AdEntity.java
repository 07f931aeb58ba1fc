/*
 * Serializable holder with a target URL, an image URL, an id and a countdown number.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class AdEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public String url;
    public int countDown;
    public long id;
    public String imgUrl;
}
