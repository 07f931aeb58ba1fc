/*
 * Serializable holder with a person's id, name, head image URL, a day count and a
 * longitude/latitude pair as doubles.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class AroundPerson implements Serializable {

    private static final long serialVersionUID = 1L;

    public int days;
    public long volunteerId;
    public String name;
    public String headUrl;
    public double lon;
    public double lat;

}
