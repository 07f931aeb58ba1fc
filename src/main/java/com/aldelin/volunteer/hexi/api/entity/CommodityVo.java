/*
 * Serializable holder for a goods item: ids, department and organisation, name, profile and
 * details, quota and exchange counts, points, type, image URLs and stock. `exchangeOverDate` is a
 * String here, while other dates in these entities are longs.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class CommodityVo implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    public String departmentNo;
    public String goodsName;

    public String exchangeOverDate;
    public long hasExchangeNum;
    public long quota;
    public int operators;
    public String goodsNo;
    public String orgName;
    public String goodsProfile;
    public  String goodsDetails;
    public long exchangePoints;
    public int goodsType;
    public String androidThumbnailImgUrl;
    public String androidGoodsUrl;
    public long goodsNum;
}
