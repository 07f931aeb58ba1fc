/*
 * Shows the signed-in user's name, ID number, gender and address for real-name verification. The
 * fields are read again from user on every onResume, so changes made in the edit screens opened
 * from here show on return. Gender is changed in place: the ChooseGenderDialog callback sends
 * API.updateUser with only the gender set, and on success updates the local user and the field.
 * The commit button calls user.updateRealName, shows a toast when User.realName is not 1, and
 * closes the screen either way.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.UploadAttach;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.widget.ChooseGenderDialog;

public class RealApproveActivity extends ActionBarActivity implements View.OnClickListener,
        ChooseGenderDialog.OnGenderSelected {

    private TextView mNameView;
    private TextView mGenderView;
    private TextView mIdcardView;
    private TextView mAddressView;
    /**
     * Created on first use in showChooseGenderDialog and reused after that.
     */
    private ChooseGenderDialog mChooseGenderDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_name_activity);
        setTitle("实名认证");
        mNameView = (TextView) findViewById(R.id.user_name);
        mGenderView = (TextView) findViewById(R.id.user_gener);
        mIdcardView = (TextView) findViewById(R.id.user_idCard);
        mAddressView = (TextView) findViewById(R.id.user_address);
        findViewById(R.id.user_name_layout).setOnClickListener(this);
        findViewById(R.id.user_gender_layout).setOnClickListener(this);
        findViewById(R.id.user_idCard_layout).setOnClickListener(this);
        findViewById(R.id.user_address_layout).setOnClickListener(this);
        findViewById(R.id.real_name_commit).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than only in onCreate makes the fields show edits saved by the
        // name, ID and address screens once the user returns.
        updateView();
    }

    private void updateView() {
        mNameView.setText(user.getName());
        mIdcardView.setText(user.getIdentityCard());
        mGenderView.setText(user.getSex());
        mAddressView.setText(user.getAddress());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.user_gender_layout:
            showChooseGenderDialog();
            break;
        case R.id.user_address_layout:
            startActivity(new Intent(this, UpdateAddressActivity.class));
            break;
        case R.id.user_idCard_layout:
            startActivity(new Intent(this, InputIdNumActivity.class));
            break;
        case R.id.user_name_layout:
            startActivity(new Intent(this, UpdateNameActivity.class));
            break;
        case R.id.real_name_commit:
            // The screen closes whether or not verification is complete; the toast is only a
            // reminder shown when User.realName is not 1 after updateRealName.
            user.updateRealName();
            if (!(User.realName == 1)) {
                toastIfResumed("请尽快完善实名认证");
            }
            finish();
            break;
        }

    }

    private void showChooseGenderDialog() {
        if (null == mChooseGenderDialog) {
            mChooseGenderDialog = new ChooseGenderDialog(this, this);
        }
        // The dialog is given the user's current sex each time it opens.
        mChooseGenderDialog.showDialogWidthData(user.getSex());
    }

    /**
     * Despite its name, this callback gets the chosen gender; with no network it shows a toast and
     * sends no request.
     */
    @Override
    public void onOrganizationSelect(String value) {
        if (NetworkUtils.isNetworkAvailable(RealApproveActivity.this)) {
            update(null, value);
        } else {
            toastIfResumed(R.string.errcode_network_unavailable);
        }
    }

    private void update(UploadAttach attach, final String gender) {
        // Both stay null when attach is null, which is the only case here, since
        // onOrganizationSelect always passes null.
        String fileData = null;
        String fileName = null;
        if (null != attach) {
            fileData = attach.data;
            fileName = attach.fileName;
        }
        // Gender is the only profile value given; the user id and listener are the only other
        // non-null arguments.
        API.updateUser(RealApproveActivity.this, user.getId(), fileData, fileName, null, null,
                gender, null, null, null, null, null, null, new SimpleResponseListener<BooleanResponse>() {

            @Override
            public void onSuccess(BooleanResponse response) {
                // Success needs both a successful response and a true module value; anything else
                // shows the server's error message.
                if (response.isSuccess() && response.response.getModule()) {
                    // The local user and the field are updated only for a non-empty gender, and
                    // only after the server has accepted the change.
                    if (!TextUtils.isEmpty(gender)) {
                        user.updateSex(gender);
                        mGenderView.setText(gender);
                    }
                    toastIfResumed(R.string.update_data_success);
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

}
