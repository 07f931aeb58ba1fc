/*
 * Serializable data holder for a work station's id, name, coordinates and radius.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

/**
 * 工作站信息
 */
public class WorkStation implements Serializable {

    public String id;
    public String name;
    public Double lat;
    public Double lon;
    public int radius;
}
