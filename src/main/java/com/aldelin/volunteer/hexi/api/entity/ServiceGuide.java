/*
 * Serializable service guide record; its id, date and seq are boxed Long values, so they can be
 * null, unlike primitives.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class ServiceGuide implements Serializable {
    private static final long serialVersionUID = 1L;
    public Long id;
    public String serviceTitle;
    public String textContent;
    public String userName;
    public Long updateDate;
    public String orgName;
    public String departmentNo;
    public Long seq;
}
