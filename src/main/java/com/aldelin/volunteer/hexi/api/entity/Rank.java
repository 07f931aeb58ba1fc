/*
 * Serializable ranking entry that nests a PointsStatistics record and adds header image,
 * organisation, rank number and paging values.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class Rank implements Serializable {
    private static final long serialVersionUID = 1L;
    public String userHeaderUrl;
    public String orgName;
    public int certifiedType;
    public int rankingNo;
    public PointsStatistics pointsStatistics;
    public int page;
    public int rows;
}
