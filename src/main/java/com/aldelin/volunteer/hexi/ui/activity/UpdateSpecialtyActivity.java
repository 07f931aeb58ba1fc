/*
 * Lets a signed-in user edit their specialty text and save it to the server. onCreate fills the
 * text field with the stored value, and the action-bar save button runs save(). save() checks the
 * trimmed text, closes at once when nothing changed, and uses mSendingData to block a second
 * request while one is pending. On a confirmed success the local user object is updated and the
 * screen closes; otherwise the error is shown and the user can try again.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;

public class UpdateSpecialtyActivity extends ActionBarActivity {

	private EditText mContent;

	/**
	 * Set just before the API call and cleared in both callbacks, so repeated taps on save while a
	 * request is pending only show a toast.
	 */
	private boolean mSendingData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_specialty);
		needSession();
		setTitle(R.string.specialty);
		initActionBar();
		initView();
	}

	private void initActionBar() {
		ActionBarHost.RightButton rightButton = new ActionBarHost.RightButton(getString(R.string.save), 0,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						save();
					}
				});
		mActionBarHost.addRightButton(rightButton);
	}

	private void initView() {
		mContent = (EditText) findViewById(R.id.content);
		// Prefills only when the stored specialty is non-null and non-empty; otherwise the field
		// keeps its layout default.
		if (!TextUtils.isEmpty(user.getSpecialty())) {
			mContent.setText(user.getSpecialty());
		}
	}

	private void save() {
		// Trimming makes whitespace-only input count as empty, and typed "a " matches a stored
		// "a", which closes the screen without a request.
		final String specialty = mContent.getText().toString().trim();
		if (TextUtils.isEmpty(specialty)) {
			toastIfResumed(R.string.update_empty_specialty);
			return;
		} else if (specialty.equals(user.getSpecialty())) {
			finish();
			return;
		}

		if (mSendingData) {
			toastIfResumed(R.string.errcode_have_accessing);
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return;
		}

		mSendingData = true;

		API.updateUserSpecialty(this, user.getId(), specialty,
				new SimpleResponseListener<BooleanResponse>() {
					@Override
					public void onSuccess(BooleanResponse response) {
						// Both the response envelope and its boolean module must be true; anything
						// else shows the server message and keeps the screen open.
						if (response.isSuccess()
								&& response.response.getModule()) {
							// The local copy changes only after the server confirms, so a failed
							// save leaves the old specialty in place.
							user.updateSpecialty(specialty);

							toastIfResumed(R.string.update_data_success);

							finish();
						} else {
							toastIfResumed(response.getErrorMessage());
						}
						mSendingData = false;
					}

					@Override
					public void onError(HError error) {
						super.onError(error);
						toastIfResumed(error.getErrorMsg());
						mSendingData = false;
					}
				});
	}

}
