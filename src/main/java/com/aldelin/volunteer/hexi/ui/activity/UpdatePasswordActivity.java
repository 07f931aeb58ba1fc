/*
 * Lets a signed-in user set a new password by typing it twice. The action bar's ok button runs
 * commit(), which needs at least six characters after trimming, two matching entries, no pending
 * request and a network connection. It then sends the MD5 hash of the password through
 * API.updateUser. On a confirmed success the user is logged out and the screen closes; failures
 * show a toast and clear mSendingData so the user can retry.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;

public class UpdatePasswordActivity extends ActionBarActivity
{
    /**
     * True while an update request is pending; commit() will not send another until a callback
     * clears it.
     */
    private boolean mSendingData;
    private EditText mPassword1;
    private EditText mPassword2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        needSession();
        setTitle(R.string.update_password);
        initActionBar();
        mPassword1 = (EditText) findViewById(R.id.password1);
        mPassword2 = (EditText) findViewById(R.id.password2);
    }

    private void initActionBar()
    {
        ActionBarHost.RightButton rightButton = new ActionBarHost.RightButton(getString(R.string.ok), 0, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                commit();
            }
        });
        mActionBarHost.addRightButton(rightButton);
    }

    private void commit()
    {
        // Both entries are trimmed, so leading and trailing spaces are not counted toward the
        // length and are not compared; for example " abc12 " becomes "abc12", which has length 5
        // and is rejected.
        String password1 = mPassword1.getText().toString().trim();
        String password2 = mPassword2.getText().toString().trim();
        // The length rule is checked before the entries are compared, so a short password gets the
        // password error even when both entries match.
        if (TextUtils.isEmpty(password1) || password1.length() < 6)
        {
            toastIfResumed(R.string.login_error_password);
        }
        else if (!password1.equals(password2))
        {
            toastIfResumed(R.string.password_no_same);
        }
        else if (mSendingData)
        {
            toastIfResumed(R.string.errcode_have_accessing);
        }
        else if (!NetworkUtils.isNetworkAvailable(this))
        {
            toastIfResumed(R.string.errcode_network_unavailable);
        }
        else
        {
            mSendingData = true;
            // Only the MD5 hash is sent, as the ninth argument after the user id; the plain text
            // is used here only to compute that hash.
            API.updateUser(
                    this,
                    user.getId(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    StringUtils.md5(password1),
                    null,
                    null,
                    new SimpleResponseListener<BooleanResponse>()
                    {
                        @Override
                        public void onSuccess(BooleanResponse response)
                        {
                            // Both the response's success and a true boolean module are needed
                            // before the change is treated as saved.
                            if (response.isSuccess() && response.response.getModule().booleanValue())
                            {
                                toastIfResumed(R.string.update_data_success);
                                // the session is dropped after a password change
                                user.logout();
                                finish();
                            }
                            else
                            {
                                toastIfResumed(response.getErrorMessage());
                            }
                            // The flag is cleared after both branches so that a rejected change
                            // can be sent again.
                            mSendingData = false;
                        }

                        @Override
                        public void onError(HError error)
                        {
                            super.onError(error);
                            toastIfResumed(error.getErrorMsg());
                            // A transport error also clears the flag, after the base handler and
                            // the toast have run.
                            mSendingData = false;
                        }
                    });
        }
    }
}
