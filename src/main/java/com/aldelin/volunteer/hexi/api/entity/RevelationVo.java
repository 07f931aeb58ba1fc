/*
 * Serializable wrapper around an Information record that adds the publisher's header image, the
 * viewer's concern and praise states, a theme name and three separate attachment lists for images,
 * video and voice.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RevelationVo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String publishUserHeaderUrl;
    public int certifiedType = 0;
    public String shareUrl;
    public String themeContentName;
    public int concernState;
    public int praiseState;
    public boolean hasImgAttach;
    public boolean hasVoiceAttach;
    public ArrayList<AttachFile> imgAttachFiles;
    public ArrayList<AttachFile> videoAttachFiles;
    public ArrayList<AttachFile> voiceAttachFiles;
    /**
     * The wrapped record itself; the other fields describe it.
     */
    public Information revelation;
    public int type = 0;
}
