package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.UserBasicInfo;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.UserResponse;
import com.aldelin.volunteer.hexi.service.GpsService;

/**
 * 修改密码 / 找回密码: works with or without a session. The user is identified by name, ID card
 * number and mobile, then the new password is set for that user.
 */
public class ChangePasswordActivity extends ActionBarActivity implements View.OnClickListener {
    private EditText mName;
    private EditText mCard;
    private EditText mPhone;
    private EditText mPassword1;
    private EditText mPassword2;
    private boolean mSendingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitle(user.isLogin() ? R.string.update_password : R.string.reset_password);
        mName = (EditText) findViewById(R.id.name);
        mCard = (EditText) findViewById(R.id.id_num);
        mPhone = (EditText) findViewById(R.id.phone_number);
        mPassword1 = (EditText) findViewById(R.id.password1);
        mPassword2 = (EditText) findViewById(R.id.password2);
        findViewById(R.id.commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = mName.getText().toString().trim();
        String card = mCard.getText().toString().trim();
        String phone = mPhone.getText().toString().trim();
        String password1 = mPassword1.getText().toString().trim();
        String password2 = mPassword2.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            toastIfResumed(R.string.login_error_name);
        } else if (TextUtils.isEmpty(card)) {
            toastIfResumed(R.string.change_password_empty_card);
        } else if (phone.length() < 11) {
            toastIfResumed(R.string.login_error_account);
        } else if (password1.length() < 6) {
            toastIfResumed(R.string.login_error_password);
        } else if (!password1.equals(password2)) {
            toastIfResumed(R.string.password_no_same);
        } else if (mSendingData) {
            toastIfResumed(R.string.errcode_have_accessing);
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
        } else {
            mSendingData = true;
            check(name, card, phone, StringUtils.md5(password1));
        }
    }

    private void check(String name, String card, String phone, final String password) {
        API.check(this, name, card, phone, new SimpleResponseListener<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                UserBasicInfo info = response.isSuccess() ? response.response.getModule() : null;
                if (info != null && info.id != null) {
                    changePassword(Long.parseLong(info.id), password);
                } else {
                    mSendingData = false;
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

    private void changePassword(long id, String password) {
        API.changePassword(this, id, password, new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                mSendingData = false;
                if (response.isSuccess() && response.response.getModule()) {
                    toastIfResumed(R.string.reset_password_success);
                    // the session is dropped after a password change, as the exit row of the mine tab does
                    if (user.isLogin()) {
                        if (NetworkUtils.isNetworkAvailable(ChangePasswordActivity.this))
                            API.loginOut(null, null);
                        if (GpsService.isRunning()) {
                            stopService(new Intent(ChangePasswordActivity.this, GpsService.class));
                        }
                        user.logout();
                    }
                    finish();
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
