/*
 * Serializable data holder for one recommended item; the boxed Long and Integer fields may be
 * null, while createDate and hasImgAttach default to 0 and false.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

/**
 * 精彩推荐的实体类
 */
public class WonderfulRecommend implements Serializable {

    private static final long serialVersionUID = 1L;

    public Long id;
    public Long showState;
    public long createDate;
    public String title;
    public String contentText;
    public Integer seq;
    public String belong;
    public String pictureUrl;
    public Integer redCount;
    public Long informationId;
    public boolean hasImgAttach;

}
