/*
 * Attachment of one information step, with its file names, step type and thumbnail URL.
 */
package com.aldelin.volunteer.hexi.api.entity;

public class StepAttachFiles {
    public int id;
    public int informationStepId;
    public String fileName;
    public String physicsFullFileName;
    public int stepType;
    public String thumbnailImgUrl;
}
