/*
 * Serializable holder of a time and an address, both stored as strings.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class HistorySignEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String createDate; // 签到时间
    public String address; // 签到地点
}
