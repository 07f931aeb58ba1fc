/*
 * Shows the signed-in user's profile fields and lets the user change some of them. Every resume
 * redraws the rows from the session `user` object. Tapping a row opens another screen, a nation
 * dialog or a dictionary picker whose options come from the server. A choice is sent through
 * `API`, and only on success is it written into `user` and the matching `TextView`. A new avatar
 * goes from the photo picker through `onActivityResult` to `uploadHead`, which compresses it on a
 * worker thread and then calls `update`. `mRequestTime` is shared with the loading dialog's cancel
 * listener so that a result that is no longer wanted is dropped.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.LoadingDialog;
import com.aldelin.photopicker.PhotoGridActivity;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.DomainEntity;
import com.aldelin.volunteer.hexi.api.entity.UploadAttach;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.DomainEntityResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.CompressAttach;
import com.aldelin.volunteer.hexi.widget.ChooseGenderDialog;
import com.aldelin.volunteer.hexi.widget.ChooseNationDialog;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

public class PersonalInformationActivity extends ActionBarActivity implements View.OnClickListener, ChooseGenderDialog.OnGenderSelected, ChooseNationDialog.OnNationListener {
    private RemoteImageView mHeaderView;
    private TextView mNickView, mMobileView, mGenderView, mAddressView, mDepartmentView,
            mIdcardView, mBirthView, mNationView, mEdu, mWorkIndustry, mPoliticalStatus, mSpecialty;
    /**
     * Created on the first nation tap and reused after that, so the dialog is built at most once
     * per activity.
     */
    private ChooseNationDialog mChooseNationDialog;
    //异步操作
    private LoadingDialog mLoadingDialog;
    //存储当前请求的时间
    private long mRequestTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);
        //启用session
        needSession();
        setTitle(R.string.user_personal_information);
        mHeaderView = (RemoteImageView) findViewById(R.id.user_head);
        mNickView = (TextView) findViewById(R.id.user_nick);
        mMobileView = (TextView) findViewById(R.id.user_mobile);
        mGenderView = (TextView) findViewById(R.id.user_gener);
        mAddressView = (TextView) findViewById(R.id.user_address);
        mDepartmentView = (TextView) findViewById(R.id.user_department);
        mIdcardView = (TextView) findViewById(R.id.user_idCard);
        mBirthView = (TextView) findViewById(R.id.user_birth);
        mNationView = (TextView) findViewById(R.id.user_nation);
        mEdu = (TextView) findViewById(R.id.user_edu);
        mWorkIndustry = (TextView) findViewById(R.id.user_work_industry);
        mPoliticalStatus = (TextView) findViewById(R.id.user_political_status);
        mSpecialty = (TextView) findViewById(R.id.user_specialty);
        // Ten rows get this listener, but `onClick` has cases for only eight of them. Taps on the
        // gender and ID card rows reach `onClick`, match no case and do nothing; the nick, mobile
        // and birth rows have no listener at all.
        findViewById(R.id.user_head_layout).setOnClickListener(this);
        findViewById(R.id.user_gender_layout).setOnClickListener(this);
        findViewById(R.id.user_address_layout).setOnClickListener(this);
        findViewById(R.id.user_department_layout).setOnClickListener(this);
        findViewById(R.id.user_idCard_layout).setOnClickListener(this);
        findViewById(R.id.user_nation_layout).setOnClickListener(this);
        findViewById(R.id.user_edu_layout).setOnClickListener(this);
        findViewById(R.id.user_work_industry_layout).setOnClickListener(this);
        findViewById(R.id.user_political_status_layout).setOnClickListener(this);
        findViewById(R.id.user_specialty_layout).setOnClickListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Redrawing on every resume shows anything written into `user` while another screen was in
        // front, without needing a result callback from those screens.
        updateView();
    }

    /**
     * Fills every row from `user`. An empty header URL shows the bundled default head icon instead
     * of loading an image.
     */
    private void updateView(){
        if(TextUtils.isEmpty(user.getHeaderUrl())){
            mHeaderView.setImageResource(R.drawable.icon_default_user_head);
        }else{
            mHeaderView.setImageUri(user.getHeaderUrl());
        }
        mNickView.setText(user.getNickName());
        mMobileView.setText(user.getMobile());
        mGenderView.setText(user.getSex());
        mAddressView.setText(user.getAddress());
        mDepartmentView.setText(user.getStreetOrgName());
        mIdcardView.setText(user.getIdentityCard());
        // The birth row is derived from the ID card number and is only set when that number is
        // non-null; an empty string still reaches `getBirth`.
        if(user.getIdentityCard() != null){
            mBirthView.setText(InputIdNumActivity.getBirth(user.getIdentityCard()));
        }
        mNationView.setText(user.getNation());
        mEdu.setText(user.getEduBackground());
        mWorkIndustry.setText(user.getProfessionType());
        mPoliticalStatus.setText(user.getPoliticalStatus());
        mSpecialty.setText(user.getSpecialty());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result carrying request code 0 starts an upload. That is the code
        // passed to `launchForCut` in `onClick`, and the cropped image path is read from the
        // "photo" extra.
        if (resultCode == Activity.RESULT_OK){
            if(requestCode == 0){
                uploadHead(data.getStringExtra("photo"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head_layout:
                // Request code 0 must stay in step with the check in `onActivityResult`.
                PhotoGridActivity.launchForCut(this, 0);
                break;
            case R.id.user_department_layout:
                startActivity(new Intent(this, UpdateOrganizationActivity.class));
                break;
            case R.id.user_address_layout:
                startActivity(new Intent(this, UpdateAddressActivity.class));
                break;
            case R.id.user_nation_layout:
                showChooseNationDialog();
                break;
            case R.id.user_edu_layout:
                // The domain keys passed here are matched again by string in
                // `showChooseDomainDialog`, so the two places must use identical keys.
                showDomainDialog(mEdu, "xueli");
                break;
            case R.id.user_work_industry_layout:
                showDomainDialog(mWorkIndustry, "gongzuohangye");
                break;
            case R.id.user_political_status_layout:
                showDomainDialog(mPoliticalStatus, "zhengzhimianmao");
                break;
            case R.id.user_specialty_layout:
                startActivity(new Intent(this, UpdateSpecialtyActivity.class));
                break;
        }
    }

    /**
     * Checks the network first, then fetches the named dictionary and hands its entries to the
     * picker. A failed response, a null module or a transport error each end in a toast and no
     * picker.
     */
    private void showDomainDialog(TextView view, final String domainName){
        if(!NetworkUtils.isNetworkAvailable(PersonalInformationActivity.this)){
            toastIfResumed(R.string.errcode_network_unavailable);
        }else{
            API.getDomain(this, domainName, new SimpleResponseListener<DomainEntityResponse>(){
                @Override
                public void onSuccess(DomainEntityResponse response) {
                    if(response.isSuccess()){
                        DomainEntity module = response.response.getModule();
                        if(module != null){
                            showChooseDomainDialog(module.properdityDicts, domainName);
                        }else{
                            toastIfResumed("字典项数据获取失败");
                        }
                    }else{
                        toastIfResumed(response.getErrorMessage());
                    }
                }

                @Override
                public void onError(HError hError) {
                    super.onError(hError);
                    toastIfResumed(hError.getErrorMsg());
                }
            });
        }
    }

    /**
     * Builds the picker's list from the entries' display names in server order, so a picked index
     * maps straight back into `data`. For example, choosing the third entry gives options1 = 2 and
     * sends `data.get(2)`.
     */
    private void showChooseDomainDialog(List<DomainEntity.ProperdityDict> propertyDict, final String domain){
        final List<String> data = new ArrayList<>();
        for(DomainEntity.ProperdityDict dict : propertyDict){
            data.add(dict.displayName);
        }
        final OptionsPickerView pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Each key fills exactly one of the three arguments and leaves the others null, so
                // `updateUserDomain` changes only that field. A key matching none of the three
                // sends nothing.
                if("xueli".equals(domain)){
                    updateUserDomain(data.get(options1), null, null);
                }else if("gongzuohangye".equals(domain)){
                    updateUserDomain(null, data.get(options1), null);
                }else if("zhengzhimianmao".equals(domain)){
                    updateUserDomain(null, null, data.get(options1));
                }
            }
        }).build();
        pickerView.setPicker(data);
        pickerView.show();
    }

    @Override
    public void onOrganizationSelect(String value){
        if(NetworkUtils.isNetworkAvailable(PersonalInformationActivity.this)){
            update(null, value);
        }else{
            toastIfResumed(R.string.errcode_network_unavailable);
        }
    }

    private void showChooseNationDialog(){
        if(mChooseNationDialog == null){
            mChooseNationDialog = new ChooseNationDialog(this, this);
        }
        mChooseNationDialog.showDialog();
    }

    /**
     * Stamps `mRequestTime` and keeps a local copy, so the worker can later tell whether this
     * request is still current. The loading dialog's cancel listener sets the field to 0. For
     * example, a stamp of 1000 no longer matches 0, and the compressed result is discarded.
     */
    private void uploadHead(final String path){
        mRequestTime = System.currentTimeMillis();
        final long requestTime = mRequestTime;
        if(!NetworkUtils.isNetworkAvailable(PersonalInformationActivity.this)){
            toastIfResumed(R.string.errcode_network_unavailable);
        }else{
            new Thread(){
                @Override
                public void run() {
                    // Compression runs on the new thread rather than on the UI thread.
                    final UploadAttach attach = CompressAttach.compressToUploadAttach(path);
                    // The result is dropped if the activity is finishing or a newer or cancelled
                    // request has changed `mRequestTime` since this one started.
                    if(!isFinishing() && requestTime == mRequestTime){
                        // The upload call is handed to `App.getApplication().post` rather than
                        // issued from the worker thread.
                        App.getApplication().post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                update(attach, null);
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Sends only the avatar file data and name, plus the gender argument; every other profile
     * field goes to `updateUser` as null. Success requires both `isSuccess` and a true module.
     */
    private void update(final UploadAttach attach, final String gender){
        String fileData = null;
        String fileName = null;
        if(attach != null){
            fileData = attach.data;
            fileName = attach.fileName;
        }
        API.updateUser(this, user.getId(), fileData, fileName, null, null, gender,
                null, null, null, null,
                null, null, new SimpleResponseListener<BooleanResponse>(){
                    @Override
                    public void onSuccess(BooleanResponse response) {
                        if(response.isSuccess() && response.response.getModule()){
                            // The attachment is checked first, so when both an attachment and a
                            // gender are given, only the header is updated locally.
                            if(attach != null){
                                user.updateHeaderUrl(attach.filePath);
                                mHeaderView.setImageUri(attach.filePath);
                            }else if(!TextUtils.isEmpty(gender)){
                                user.updateSex(gender);
                                mGenderView.setText(gender);
                            }
                            toastIfResumed(R.string.update_data_success);
                        }else{
                            toastIfResumed(response.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(HError hError) {
                        super.onError(hError);
                        toastIfResumed(hError.getErrorMsg());
                    }
                });
    }

    /**
     * Takes exactly one non-null value from the picker callback. On success, each non-empty
     * argument is written to `user` and its row. Unlike `update`, no success toast is shown.
     */
    public void updateUserDomain(final String edu, final String workIndustry, final String politicalStatus){
        API.updateUserDomain(this, user.getId(), edu, workIndustry, politicalStatus, new SimpleResponseListener<BooleanResponse>(){

            @Override
            public void onSuccess(BooleanResponse response) {
                if(response.isSuccess()){
                    if(!TextUtils.isEmpty(edu)){
                        user.updateEduBackground(edu);
                        mEdu.setText(edu);
                    }
                    if(!TextUtils.isEmpty(workIndustry)){
                        user.updateProfessionType(workIndustry);
                        mWorkIndustry.setText(workIndustry);
                    }
                    if(!TextUtils.isEmpty(politicalStatus)){
                        user.updatePoliticalStatus(politicalStatus);
                        mPoliticalStatus.setText(politicalStatus);
                    }
                }else{
                    toastIfResumed(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError hError) {
                super.onError(hError);
                toastIfResumed(hError.getErrorMsg());
            }
        });
    }

    /**
     * Built once and reused. The dialog can be cancelled with back but not by touching outside it.
     */
    private void showDialog(){
        if(mLoadingDialog == null){
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    // Zeroing the stamp makes the pending worker in `uploadHead` see a mismatch
                    // and skip its upload.
                    mRequestTime = 0;
                }
            });
        }
        mLoadingDialog.show();
    }

    /**
     * The null and `isShowing` checks let this run even when `showDialog` was never called.
     */
    private void dismissDialog(){
        if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onNationSelect(String nation) {
        if(nation != null){
            mNationView.setText(nation);
        }
    }
}
