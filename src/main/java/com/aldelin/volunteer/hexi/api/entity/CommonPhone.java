/*
 * Serializable holder for one phone entry with company, contact, remark, organisation, an update
 * time as a long and a sort sequence number.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class CommonPhone implements Serializable {
    private static final long serialVersionUID = 1L;
    public String userName;
    public long id;
    public String companyName;
    public String telePhone;
    public String remark;
    public String orgName;
    public long updateDate;
    public int seq;
    public String departmentNo;

}
