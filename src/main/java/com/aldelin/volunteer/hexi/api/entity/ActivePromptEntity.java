/*
 * Serializable holder with two balance counts, a page display type, a balance display flag and an
 * activity number.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class ActivePromptEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public long exchangeBalance;
    public long goodsBalance;
    public int pageShowType;
    public int balanceShow;
    public String activityNo;
}
