/*
 * Serializable holder of organisation data at three levels, each level with an id, a name and a
 * department number, plus a home page image and a QR code string.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class AreaSpecialEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public long cityOrgId;
    public String cityOrgName;
    public String cityDepartmentNo;
    public long orgId;
    public String orgName;
    public String departmentNo;
    public long streetOrgId;
    public String streetOrgName;
    public String streetdepartmentNo;
    public String homePageImg;
    public String qRCode;

    /**
     * Copies every field from `entity` into this object by reference, so strings are shared rather
     * than duplicated. A null argument throws NullPointerException. A field added to the class
     * must also be added here, or it keeps its old value.
     */
    public void copyEntity(AreaSpecialEntity entity) {
        this.cityOrgId = entity.cityOrgId;
        this.cityOrgName = entity.cityOrgName;
        this.cityDepartmentNo = entity.cityDepartmentNo;
        this.orgId = entity.orgId;
        this.orgName = entity.orgName;
        this.departmentNo = entity.departmentNo;
        this.streetOrgId = entity.streetOrgId;
        this.streetOrgName = entity.streetOrgName;
        this.streetdepartmentNo = entity.streetdepartmentNo;
        this.homePageImg = entity.homePageImg;
        this.qRCode = entity.qRCode;
    }
}
