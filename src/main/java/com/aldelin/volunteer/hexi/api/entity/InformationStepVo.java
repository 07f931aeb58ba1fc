/*
 * Serializable holder of one item's state, score, official reply, a flag and its ordered list of
 * InformationStep entries.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 部门回复和length与steps对接
 */
public class InformationStepVo implements Serializable {
    private static final long serialVersionUID = 1L;
    public  long informationState;
    public  long informationId;
    public  long score;
    public String officialReply;
    public  List<InformationStep> informationSteps;
    public  int opinionSwit;
    public String tqmobile;
}
