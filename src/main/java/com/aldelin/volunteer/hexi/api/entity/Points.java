/*
 * Serializable record of a user's points together with nickname and mobile number.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class Points implements Serializable {
	private static final long serialVersionUID = 1L;
	public int points;

	public String nickName;
	public String mobile;
}
