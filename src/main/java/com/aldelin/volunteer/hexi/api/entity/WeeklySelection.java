package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

/**
 * One weekly selection (每周精选) entry. caseType "2" is an image case, "1" an HTML case and
 * "-1" a clue whose id is the entry id; startTime is in milliseconds.
 */
public class WeeklySelection implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String caseType;
    private String caseImgUrl;
    private String caseUrl;
    private String title;
    private long startTime;

    public long getId() {
        return id;
    }

    public String getCaseType() {
        return caseType;
    }

    public String getCaseImgUrl() {
        return caseImgUrl;
    }

    /**
     * The page of an HTML case.
     */
    public String getCaseUrl() {
        return caseUrl;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }
}
