package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

/**
 * Base of the value objects passed between screens as a Serializable extra.
 */
public class BaseVO implements Serializable {
    private static final long serialVersionUID = 1L;
}
