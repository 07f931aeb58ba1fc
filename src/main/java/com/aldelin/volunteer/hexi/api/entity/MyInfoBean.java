/*
 * Pairs a Class reference with two int values, icon and contentId, and has no behaviour.
 */
package com.aldelin.volunteer.hexi.api.entity;

public class MyInfoBean {
    public Class mClass;
    public int icon;
    public int contentId;
}
