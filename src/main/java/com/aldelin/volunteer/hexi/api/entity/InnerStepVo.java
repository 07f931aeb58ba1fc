/*
 * Serializable wrapper pairing one InnerStep with its attached files.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;
import java.util.List;

public class InnerStepVo implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<StepAttachFiles> stepAttachFiles;
    public InnerStep innerStep;
}
