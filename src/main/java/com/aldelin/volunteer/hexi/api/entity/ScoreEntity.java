/*
 * Serializable record of one points change: time, amount, action name and point type.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class ScoreEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public long changeTime;
    public int point;
    public String actionName;
    public int pointType;
}
