/*
 * Lets a user reset a forgotten password with a phone number and an SMS code, then signs them in
 * with the new password. The screen's click handler sends taps on the countdown button to
 * requestCode and taps on commit to requestRestPassword. The code request checks the number and
 * the network, encrypts the number and asks the server to send a code. The reset request checks
 * every field, sends an MD5 hash of the new password, and on success calls autoLogin. autoLogin
 * saves the returned user and closes the screen, so the user ends up signed in.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.UserResponse;
import com.aldelin.volunteer.hexi.dialog.AldelinAlertDialog;
import com.aldelin.volunteer.hexi.util.Utils;
import com.aldelin.volunteer.hexi.widget.CountDownButton;
import com.aldelin.volunteer.hexi.widget.NetWorkUtils;

public class ResetPasswordActivity extends ActionBarActivity implements View.OnClickListener {

    private EditText mPhoneNumber;
    private EditText mMsmCode;
    private EditText mPassword1;
    private EditText mPassword2;

    private CountDownButton mCountdDownButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        setTitle(R.string.reset_password);
        setContentView(R.layout.activity_reset_password);

        mPhoneNumber = (EditText) findViewById(R.id.phone_number);
        mMsmCode = (EditText) findViewById(R.id.msm_authcode);
        mPassword1 = (EditText) findViewById(R.id.password1);
        mPassword2 = (EditText) findViewById(R.id.password2);
        mCountdDownButton = (CountDownButton) findViewById(R.id.count_down_button);

        findViewById(R.id.commit).setOnClickListener(this);
        mCountdDownButton.setOnClickListener(this);
    }

    /**
     * Sets the contact text with characters 10 to 22 underlined and marked clickable. The span's
     * own click handler is empty, so any tap on the whole TextView goes through call() instead.
     */
    private void initEmpty() {
        final TextView text = (TextView) findViewById(R.id.link_admin_tx);
        SpannableString spanStr = new SpannableString("请联系管理员，电话：012-34567890");
        spanStr.setSpan(new UnderlineSpan(), 10, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//下划线
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        }, 10, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置可以点击的组件
        text.setText(spanStr);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });
    }

    /**
     * Asks the user to confirm before dialing. "否" dismisses the dialog with no action. "拨打" fires
     * ACTION_CALL with a tel: URI, which dials straight away instead of opening the dialer.
     */
    private void call() {
        new AldelinAlertDialog.Builder(this).setTitle("提示").setMessage("是否拨打电话？").setNegativeButton("否", null)
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + "01234567890"));
                startActivity(phoneIntent);
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.count_down_button:
            requestCode();
            break;
        case R.id.commit:
            requestRestPassword();
            break;
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns. The order is: empty
     * number, number shorter than 11 characters, then no network. Only after all three pass is the
     * number encrypted and sent.
     */
    private void requestCode() {
        String phoneNum = mPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            toastIfResumed(R.string.login_empty_account);
            return;
        }
        // Any trimmed value of 11 or more characters passes. For example, the 10-character
        // "1380013800" is rejected, but a 12-character entry is accepted.
        if (phoneNum.length() < 11) {
            toastIfResumed(R.string.login_error_account);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        // If Utils.encrypt throws, the request is dropped with a generic error toast, and the
        // server never receives the number.
        try {
            phoneNum = Utils.encrypt(phoneNum);
        } catch (Exception e) {
            toastIfResumed(R.string.unknow_error);
            return;
        }
        API.getValidateResetCode(this, phoneNum, false, NetWorkUtils.getRealIp(),
                new SimpleResponseListener<BooleanResponse>() {
                    @Override
                    public void onSuccess(BooleanResponse response) {
                        // A code counts as sent only when the call succeeded and the returned
                        // module is true. Only then does the countdown button start, with the
                        // value 120.
                        if (response.isSuccess() && response.response.getModule()) {
                            toastIfResumed(R.string.msm_send_sussess);
                            mCountdDownButton.startCountDown(120);
                        } else {
                            toastIfResumed(response.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        toastIfResumed(error.getErrorMsg());
                    }

                });
    }

    /**
     * Validates all four fields before any network call. The order is: phone, SMS code of at least
     * 6 characters, password of at least 6 characters, both passwords equal, then network. Unlike
     * requestCode, the phone number here is sent as typed, not encrypted.
     */
    private void requestRestPassword() {

        final String phoneNum = mPhoneNumber.getText().toString().trim();
        String code = mMsmCode.getText().toString().trim();
        // Passwords are trimmed before the length check, the comparison and hashing. So " abc123 "
        // and "abc123" count as the same password.
        final String password1 = mPassword1.getText().toString().trim();
        String password2 = mPassword2.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNum) || phoneNum.length() < 11) {
            toastIfResumed(R.string.login_error_account);
            return;
        }
        if (TextUtils.isEmpty(code) || code.length() < 6) {
            toastIfResumed(R.string.msm_error_code);
            return;
        }
        if (TextUtils.isEmpty(password1) || password1.length() < 6) {
            toastIfResumed(R.string.login_error_password);
            return;
        }
        if (!password1.equals(password2)) {
            toastIfResumed(R.string.password_no_same);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }

        // Only the MD5 of the new password goes to the server. The plain password1 is kept so
        // autoLogin can hash it again for the login call.
        API.resetPassword(this, phoneNum, StringUtils.md5(password1), code, new SimpleResponseListener<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                if (response.isSuccess()) {
                    autoLogin(phoneNum, password1);
                } else {
                    toastIfResumed(response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Logs in with the new credentials and stores the returned user through the inherited user
     * object. The screen is closed only after login succeeds. A failed login shows the server
     * message and leaves the screen open.
     */
    private void autoLogin(String phoneNum, String password) {
        API.login(this, phoneNum, StringUtils.md5(password), new SimpleResponseListener<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                if (response.isSuccess()) {
                    toastIfResumed(R.string.reset_password_success);
                    user.saveUser(response.response.getModule());
                    finish();
                } else {
                    toastIfResumed(response.getErrorMessage());
                }
            }
        });
    }
}
