/*
 * Holds a validation outcome that is marked as failed by either a string resource id or a literal
 * message. getError prefers the resource id when both are set, and showError toasts a non-empty
 * message through ToastUtil.
 */
package com.aldelin.volunteer.hexi.util;

import android.text.TextUtils;

import com.aldelin.volunteer.hexi.App;

public class Result {

	private String error;
	/**
	 * -1 means no resource error is set; when error is also null, the result counts as legal.
	 */
	private int errorId = -1;

	public boolean isLegal() {
		return errorId == -1 && error == null;
	}

	public String getError() {
		return errorId != -1 ? App.getApplication().getString(errorId) : error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setError(int errorId) {
		this.errorId = errorId;
	}

	public void showError() {
		String message = getError();
		if (!TextUtils.isEmpty(message)) {
			ToastUtil.toast(App.getApplication(), message);
		}
	}

}
