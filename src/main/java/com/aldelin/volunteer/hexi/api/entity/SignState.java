/*
 * Serializable wrapper for a single int flag.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class SignState implements Serializable {

    public int flag;

}
