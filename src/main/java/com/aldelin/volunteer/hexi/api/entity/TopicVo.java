/*
 * Serializable wrapper around a Topic that adds publisher header image, share link, the viewer's
 * concern and praise states, and image and voice attachment lists.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;
import java.util.List;

public class TopicVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The wrapped topic; the other fields describe it.
     */
    public Topic casualTalk;
    public String publishUserHeaderUrl;
    public int certifiedType = 0;
    public String shareUrl;
    public int concernState;
    public int praiseState;
    public boolean hasImgAttach;
    public boolean hasVoiceAttach;
    public List<AttachFile> imgAttachFiles;
    public List<AttachFile> voiceAttachFiles;
    public int type = 0;
}
