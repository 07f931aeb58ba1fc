/*
 * Serializable record of one activity entry: id, name, title, text and a numeric creation date.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class MyActiveEntity implements Serializable {
    public String id;
    public String name;
    public long createDate;
    public String title;
    public String context;
}
