/*
 * Signs the user in and links to registration and password reset. onClick checks the input in a
 * fixed order: account not empty, account exactly 11 characters, password not empty, password at
 * least 6 characters, network available. It stops at the first failure with a toast. login sends
 * the password's MD5 hash; on success it saves the returned user, starts GpsService if needed and
 * finishes. onResume also closes the screen whenever a session already exists.
 */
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
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.UserResponse;
import com.aldelin.volunteer.hexi.service.GpsService;

/**
 * 登录页
 */
public class LoginActivity extends ActionBarActivity implements View.OnClickListener {
    private EditText mAccount;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // The top bar is hidden; the iv_exit view is used to close the screen.
        getActionBarHost().hideTopBar();

        setTitle(R.string.login);

        mAccount = (EditText) findViewById(R.id.login_account);
        mPassword = (EditText) findViewById(R.id.login_password);

        findViewById(R.id.registe_btn).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_reset_password).setOnClickListener(this);
        findViewById(R.id.iv_exit).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (user.isLogin()) { // 已经登录，直接到此结束
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                finish();
                break;
            case R.id.login_btn:
                // The account is trimmed but the password is not, so spaces count toward the
                // password's length.
                String account = mAccount.getText().toString().trim();
                String password = mPassword.getText().toString();

                if (TextUtils.isEmpty(account)) {
                    toastIfResumed(R.string.login_empty_account);
                    return;
                }

                // Only the length is checked here, not whether the characters are digits.
                if (account.length() != 11) {
                    toastIfResumed(R.string.login_error_account);
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    toastIfResumed(R.string.login_empty_password);
                    return;
                }

                if (password.length() < 6) {
                    toastIfResumed(R.string.login_error_password);
                    return;
                }

                if (!NetworkUtils.isNetworkAvailable(this)) {
                    toastIfResumed(R.string.errcode_network_unavailable);
                    return;
                }

                login(account, password);
                break;

            case R.id.registe_btn:
                Intent intent = new Intent(this, RegisterFirstActivity.class);

                startActivity(intent);
                break;
            case R.id.login_reset_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;

		default:
			break;
		}
    }

    private void login(String account, String password) {
        // Only the MD5 hash of the password is sent, never the plain text.
        API.login(this, account, StringUtils.md5(password), new SimpleResponseListener<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                if (response.isSuccess()) {
                    toastIfResumed(R.string.login_success);
                    // The user is saved before finish so that the session exists for the screens
                    // this one returns to.
                    user.saveUser(response.response.getModule());
                    startLocation();
                    finish();
                } else {
                    toastIfResumed(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
            }
        });
    }

    /**
     * GpsService is started only when the network is up and the service reports it is not running,
     * so a second login does not start it twice.
     */
    private void startLocation() {
        if (NetworkUtils.isNetworkAvailable(this) && !GpsService.isRunning()) {
            startService(new Intent(this, GpsService.class));
        }
    }
}
