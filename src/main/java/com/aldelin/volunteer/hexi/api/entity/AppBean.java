/*
 * Plain holder with an integer id, a function name and an icon string; unlike most holders here it
 * is not Serializable.
 */
package com.aldelin.volunteer.hexi.api.entity;

public class AppBean {

    public int id;
    public String funcName;
    public  String icon;
}
