/*
 * Serializable ranking row: a nickname, its points and its rank position.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class PointRank implements Serializable {

	private static final long serialVersionUID = 1L;

	public int points;
	public String nickName;
	public int ranking;
}
