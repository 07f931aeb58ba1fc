/*
 * Serializable view object that bundles one ServiceGuide with its attachments, read and written
 * through plain getters and setters.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.util.List;

public class ServiceGuideVo extends BaseVO {
	private static final long serialVersionUID = 1L;
	private ServiceGuide serviceGuide;
	/**
	 * Attachments come in two forms here, bare file names and full ServiceGuideAttachFile records;
	 * the class does not keep them in step.
	 */
	private String[] attachFileNames;
	private List<ServiceGuideAttachFile> attachFiles;

	/**
	 * Setters store and getters return the same references, with no copying, so changes made
	 * through either side are shared.
	 */
	public ServiceGuide getServiceGuide() {
		return serviceGuide;
	}

	public void setServiceGuide(ServiceGuide serviceGuide) {
		this.serviceGuide = serviceGuide;
	}

	public String[] getAttachFileNames() {
		return attachFileNames;
	}

	public void setAttachFileNames(String[] attachFileNames) {
		this.attachFileNames = attachFileNames;
	}

	public List<ServiceGuideAttachFile> getAttachFiles() {
		return attachFiles;
	}

	public void setAttachFiles(List<ServiceGuideAttachFile> attachFiles) {
		this.attachFiles = attachFiles;
	}

}
