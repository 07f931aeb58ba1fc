/*
 * Lets a signed-in user edit their real name and save it to the server. onCreate reuses a shared
 * edit layout, hides its content field and shows the name field prefilled from the cached user.
 * The action bar's save button runs save(), which checks the text and sends it through
 * API.updateUser. Only a confirmed success writes the name back to the cached user and closes the
 * screen. The mSendingData flag is shared between save() and the two response callbacks, so a tap
 * while a request is pending only shows a toast.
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

public class UpdateNameActivity extends ActionBarActivity
{
    /**
     * True from the moment an update request is sent until either callback clears it; save()
     * refuses to send another request while it is set.
     */
    private boolean mSendingData;
    private EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_address);
        needSession();
        setTitle("真实姓名");
        initActionBar();
        // The layout holds both a content field and a name field; the content one is hidden so
        // that only the name field is shown and edited.
        findViewById(R.id.content).setVisibility(View.GONE);
        mContent = (EditText) findViewById(R.id.name);
        mContent.setVisibility(View.VISIBLE);
        // The field is prefilled only when the cached user has a non-empty name; otherwise it
        // keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(user.getName()))
        {
            mContent.setText(user.getName());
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
        // The text is trimmed, so input made only of spaces becomes "" and is rejected by the
        // empty check below.
        final String address = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(address))
        {
            toastIfResumed("所填姓名不能为空");
        }
        else if (address.equals(user.getName()))
        {
            // An unchanged name needs no request, so the screen simply closes.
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
            // The flag is set before the call so that a second tap before the response arrives
            // reaches the mSendingData branch instead of sending again.
            mSendingData = true;
            // The name is the only data value sent, as the third argument after the user id; all
            // the other value arguments are null.
            API.updateUser(
                    this,
                    user.getId(),
                    null,
                    null,
                    address,
                    null,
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
                            // Both the response's success and its boolean module must be true; a
                            // successful response whose module is false falls through to the
                            // error-message toast.
                            if (response.isSuccess() && response.response.getModule().booleanValue())
                            {
                                user.updateName(address);
                                toastIfResumed(R.string.update_data_success);
                                finish();
                            }
                            else
                            {
                                toastIfResumed(response.getErrorMessage());
                            }
                            // The flag is cleared after both outcomes so the user can retry after
                            // a rejection.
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
