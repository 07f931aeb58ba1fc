/*
 * Serializable wrapper for a single text of rule details.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class PointsRule implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ruleDetail;
}
