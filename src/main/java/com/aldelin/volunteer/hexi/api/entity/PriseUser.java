/*
 * Serializable user record for a praise entry, with profile fields, state flags and the praise
 * date as a string.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class PriseUser implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    public String nickName;
    public String password;
    public String mobile;
    public String gender;
    public String address;
    public String headerUrl;
    public String headerFileName;
    public String validateCode;

    /**
     * Starts at 0 unless the data sets it.
     */
    public long certifiedType = 0;
    public long state;
    public long delState;
    public String praiseDate;
}
