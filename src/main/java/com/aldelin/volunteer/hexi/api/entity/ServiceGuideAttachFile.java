/*
 * Attachment of a service guide: file name, file URL and the guide id it carries.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class ServiceGuideAttachFile implements Serializable {
    public String fileActualUrl;
    public Long serviceGuideId;
    public String fileName;
}
