/*
 * Serializable holder of three integer totals.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class EventNumber implements Serializable {

    private static final long serialVersionUID = 1L;
    public int informationTotal;//线索上报数量
    public int revelationTotal;//信息发布数量
    public int casualTalkTotal;//掌上天睛数量
}
