package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.service.GpsService;

/**
 * 设置: the message push switch, the password change and the logout.
 */
public class SettingActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * messageSwit values; 0, the value of a user who never changed it, receives messages.
     */
    private static final int MESSAGE_ON = 0;
    private static final int MESSAGE_OFF = 1;

    private CheckBox mPushSwitch;
    private boolean mSendingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        needSession();
        setTitle(R.string.setting_title);
        mPushSwitch = (CheckBox) findViewById(R.id.push_switch);
        mPushSwitch.setChecked(user.getMessageSwit() == MESSAGE_ON);
        mPushSwitch.setOnClickListener(this);
        findViewById(R.id.update_password).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.push_switch:
                setPushSwitch(mPushSwitch.isChecked() ? MESSAGE_ON : MESSAGE_OFF);
                break;
            case R.id.update_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.exit:
                // Same as the exit row of the mine tab: the local logout runs even offline.
                if (NetworkUtils.isNetworkAvailable(this))
                    API.loginOut(null, null);
                if (GpsService.isRunning()) {
                    stopService(new Intent(this, GpsService.class));
                }
                user.logout();
                finish();
                break;
        }
    }

    private void setPushSwitch(final int messageSwit) {
        // The box shows the stored value until the server has taken the new one.
        mPushSwitch.setChecked(user.getMessageSwit() == MESSAGE_ON);
        if (mSendingData) {
            toastIfResumed(R.string.errcode_have_accessing);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        mSendingData = true;
        API.setPushSwitch(this, user.getId(), messageSwit, new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                mSendingData = false;
                if (response.isSuccess() && response.response.getModule()) {
                    user.updateMessageSwit(messageSwit);
                    mPushSwitch.setChecked(messageSwit == MESSAGE_ON);
                    toastIfResumed(R.string.update_data_success);
                } else {
                    toastIfResumed(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                mSendingData = false;
                toastIfResumed(error.getErrorMsg());
            }
        });
    }
}
