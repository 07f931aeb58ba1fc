/*
 * Serializable holder for an id and a notice text.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class AboutUsInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public long id;
    public String notice;
}
