/*
 * Lets the signed-in user edit their permanent address. onCreate fills the field with the stored
 * address, and the Save action-bar button calls save. save rejects empty input, closes without a
 * request when the text is unchanged, blocks duplicate sends and checks the network. It then sends
 * only the address through API.updateUser and, on success, updates the local user and closes.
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

public class UpdateAddressActivity extends ActionBarActivity {

    private EditText mContent;

    /**
     * Set just before the request and cleared in both callbacks, so only one update is in flight
     * at a time.
     */
    private boolean mSendingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_address);
        needSession();
        setTitle(R.string.permanent_address);
        initActionBar();
        mContent = (EditText) findViewById(R.id.content);
        if (!TextUtils.isEmpty(user.getAddress())) {
            mContent.setText(user.getAddress());
        }
    }

    /**
     * 初始化actionBar
     */
    private void initActionBar() {
        ActionBarHost.RightButton rightButton = new ActionBarHost.RightButton(getString(R.string.save), 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        mActionBarHost.addRightButton(rightButton);
    }

    private void save() {
        // The text is trimmed, so input of only spaces counts as empty and is rejected below.
        final String address = mContent.getText().toString().trim();

        if (TextUtils.isEmpty(address)) {
            toastIfResumed(R.string.update_empty_address);
            return;
        }

        // The comparison uses the trimmed text, so the same address with surrounding spaces closes
        // the screen without a request.
        if (address.equals(user.getAddress())) {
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
        // Apart from the user id, the address is the only argument passed; every other profile
        // field is null.
        API.updateUser(this, user.getId(), null, null, null,
                null, null, null, null, address, null, null, null,
                new SimpleResponseListener<BooleanResponse>() {

                    @Override
                    public void onSuccess(BooleanResponse response) {
                        if (response.isSuccess() && response.response.getModule()) {
                            user.updateAddress(address);
                            toastIfResumed(R.string.update_data_success);
                            finish();
                        } else {
                            toastIfResumed(response.getErrorMessage());
                        }
                        // Cleared after the response is handled, so a failed save can be retried
                        // from the same screen.
                        mSendingData = false;
                    }

                    @Override
                    public void onError(HError herror) {
                        // The base listener's error handling runs before the error message is
                        // shown and the flag is cleared.
                        super.onError(herror);
                        toastIfResumed(herror.getErrorMsg());
                        mSendingData = false;
                    }
                });
    }
}
