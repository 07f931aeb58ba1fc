/*
 * Holder with a department number, an organisation name and a list of ThemeLabel items.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.util.ArrayList;

public class AreaThemeLabel {

	public String departmentNo;
	public String orgName;
	public ArrayList<ThemeLabel> themeContentMobileVo;
}
