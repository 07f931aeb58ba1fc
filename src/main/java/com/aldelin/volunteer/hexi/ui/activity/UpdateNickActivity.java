/*
 * Lets a signed-in user change their nickname. onCreate fills the edit field with the cached
 * nickname, and the action bar's save button calls save(). save() rejects empty or unchanged
 * input, blocks repeat taps through mSendingData and checks the network before calling
 * API.updateUser. A confirmed success updates the cached user's nickname and closes the screen;
 * any failure shows a toast and clears the flag so the user can try again.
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

public class UpdateNickActivity extends ActionBarActivity
{
    private EditText mContent;
    /**
     * Set while an update request is pending and cleared by both callbacks; save() will not start
     * a second request while it is true.
     */
    private boolean mSendingData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nick);
        needSession();
        setTitle(R.string.nick);
        initActionBar();
        mContent = (EditText) findViewById(R.id.content);
        // The cached nickname is copied into the field only when it is non-empty, so the field
        // starts with the current value to edit.
        if (!TextUtils.isEmpty(user.getNickName()))
        {
            mContent.setText(user.getNickName());
        }
    }

    private void initActionBar()
    {
        ActionBarHost.RightButton rightButton = new ActionBarHost.RightButton(getString(R.string.save), 0, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                save();
            }
        });
        mActionBarHost.addRightButton(rightButton);
    }

    private void save()
    {
        // Trimming makes input of only spaces count as empty; for example "  " becomes "" and gets
        // the empty-nick toast.
        final String nick = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(nick))
        {
            toastIfResumed(R.string.update_empty_nick);
        }
        else if (nick.equals(user.getNickName()))
        {
            // A nickname equal to the cached one needs no request, so the screen just closes.
            finish();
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
            // The flag is raised before the asynchronous call so that taps made while it is in
            // flight are turned away.
            mSendingData = true;
            // The nickname is the fourth argument after the user id, and every other value
            // argument is null.
            API.updateUser(
                    this,
                    user.getId(),
                    null,
                    null,
                    null,
                    nick,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    new SimpleResponseListener<BooleanResponse>()
                    {
                        @Override
                        public void onSuccess(BooleanResponse response)
                        {
                            // Success requires both the response flag and a true boolean module; a
                            // false module shows the server's error message instead.
                            if (response.isSuccess() && response.response.getModule().booleanValue())
                            {
                                user.updateNickName(nick);
                                toastIfResumed(R.string.update_data_success);
                                finish();
                            }
                            else
                            {
                                toastIfResumed(response.getErrorMessage());
                            }
                            // The flag is reset on both branches so that a rejected change can be
                            // saved again.
                            mSendingData = false;
                        }

                        @Override
                        public void onError(HError error)
                        {
                            super.onError(error);
                            toastIfResumed(error.getErrorMsg());
                            mSendingData = false;
                        }
                    });
        }
    }
}
