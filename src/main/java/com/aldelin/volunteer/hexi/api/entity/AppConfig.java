/*
 * Serializable holder with a single string field, `navigationImg`.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class AppConfig implements Serializable {

    private static final long serialVersionUID = 1L;
    public  String  navigationImg;
}
