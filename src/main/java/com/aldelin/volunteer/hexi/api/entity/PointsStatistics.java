/*
 * Serializable points total for one user, with department and user identifiers.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class PointsStatistics implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int sumPoints;
	public String departmentNo;
	public String userName;
	public int userId;
}
