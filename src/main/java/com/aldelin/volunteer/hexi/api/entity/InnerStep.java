/*
 * Serializable holder for one step's detail: the step id, a description, an opinion, a flag and a
 * date string.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

/**
 * 线索操作明细
 */
public class InnerStep implements Serializable {
    private static final long serialVersionUID = 1L;
    public long informationStepId;
    public String description;
    public String createDate;
    public String opinion;
    public int opinionSwit;
}
