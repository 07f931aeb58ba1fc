/*
 * Serializable sign-in area; lon and lat are boxed and may be null, while radius is primitive.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class SignArea implements Serializable {
    public long rangeId;
    public String rangeName;
    public double radius;
    public Double lon;
    public Double lat;
}
