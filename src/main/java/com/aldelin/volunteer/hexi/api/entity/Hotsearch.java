/*
 * Serializable holder of a single search keyword.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class Hotsearch implements Serializable {

    private static final long serialVersionUID = 1L;
    public String keyword;
}
