/*
 * The boxed Long and Integer fields can be null when unset, while the primitive date fields
 * default to 0.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

/**
 * 实体类：自定义栏目
 */
public class Custom implements Serializable{
    private static final long serialVersionUID = 1L;

    public Long id;
    public Long informationId;
    public String title;            //标题
    public String contentText;      //内容文本
    public String pictureUrl;       //图片路径
    public String belong;           //属于
    public Long showState;
    public long publishDate;
    public long createDate;
    public Integer seq;
    public Integer redCount;
}
