/*
 * Serializable pair of a nickname and its points.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class RankEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String nickName;
    public int points;
}
