/*
 * Serializable view object holding one ServiceGuide record, stored under the field
 * safetyKnowledge, with its attachment names and records.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.util.List;

public class ServiceSafeVo extends BaseVO {
	private static final long serialVersionUID = 1L;
	/**
	 * The field is named safetyKnowledge, but its accessors below use the name serviceGuide, so
	 * field-based and accessor-based readers see different names.
	 */
	private ServiceGuide safetyKnowledge;
	private String[] attachFileNames;
	private List<ServiceGuideAttachFile> attachFiles;

	/**
	 * Same method names as ServiceGuideVo, so calling code can treat both kinds of view object
	 * alike.
	 */
	public ServiceGuide getServiceGuide() {
		return safetyKnowledge;
	}

	public void setServiceGuide(ServiceGuide serviceSafe) {
		this.safetyKnowledge = serviceSafe;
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
