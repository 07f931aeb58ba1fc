/*
 * Runs a volunteer registration screen that collects personal details, checks them locally and
 * submits them to the server through API.register. Education, work industry and political status
 * are chosen from server-supplied option lists. The address is picked in two steps: an area (held
 * in currentStreet) and then a community inside it (held in currentCommunity), and the community's
 * id is what gets submitted. A separate flow requests an SMS code for the entered phone number,
 * with or without a picture code typed into a dialog that stays open until the server accepts the
 * code or returns a different error. Each network action first checks connectivity and reports
 * failures as toasts.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.DomainEntity;
import com.aldelin.volunteer.hexi.api.entity.Organization;
import com.aldelin.volunteer.hexi.api.entity.UserBasicInfo;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.DomainEntityResponse;
import com.aldelin.volunteer.hexi.api.response.OrganizationResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.StringResponse;
import com.aldelin.volunteer.hexi.api.response.UserResponse;
import com.aldelin.volunteer.hexi.dialog.AldelinAlertDialog;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.IDCardUtil;
import com.aldelin.volunteer.hexi.util.Result;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.util.Utils;
import com.aldelin.volunteer.hexi.widget.ChooseDomainDialog;
import com.aldelin.volunteer.hexi.widget.ChooseOrganizationDialog;
import com.aldelin.volunteer.hexi.widget.NetWorkUtils;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for every picker row and button, and as the checked-change listener
 * for the agreement checkbox, which controls whether the register button is enabled.
 */
public class RegisterActivity extends ActionBarActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private EditText mName;
    private EditText mNumber;
    private EditText mPassword;
    private EditText mIdNum;
    private EditText mSpecialty;
    private TextView mEdu;
    private TextView mWorkIndustry;
    private TextView mPoliticalStatus;
    private Button mRegiste;
    private CheckBox mAgree;
    private CheckBox isCapture;
    /**
     * Area chosen in the first-level picker. Its id is the key for loading communities, and while
     * it is null the community row opens the area picker instead.
     */
    private Organization currentStreet;
    /**
     * Community chosen in the second-level picker. It is cleared whenever a new area is picked,
     * and register refuses to submit while it is null because its id becomes registryOrgId.
     */
    private Organization currentCommunity;
    /**
     * Kept so that dismiss can close the picture-code dialog from inside the network callbacks of
     * requestCode(String).
     */
    private AldelinAlertDialog.Builder builder;
    private TextView mTStreet;
    private TextView mTCity;
    private TextView mRStreet;
    private TextView mTArea;
    /**
     * Built lazily on first use and reused, so the agreement dialog is only created once per
     * activity.
     */
    private Dialog mAgreementDialog;
    private ChooseDomainDialog mChooseDomainDialog;
    private ChooseOrganizationDialog mChooseOrganizationDialog;
    /**
     * Assigned only when the picture-code dialog is inflated. resetPicVerification loads the image
     * into it.
     */
    private RemoteImageView picVerificationIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    /**
     * Binds the form views and registers this activity as listener. Text fields are read directly
     * at submit time, while the three picker fields and both address levels are filled through
     * dialogs.
     */
    private void initView() {
        setTitle(R.string.register);
        mName = (EditText) findViewById(R.id.registe_name);
        mNumber = (EditText) findViewById(R.id.registe_number);
        mPassword = (EditText) findViewById(R.id.registe_password);
        mIdNum = (EditText) findViewById(R.id.id_num);
        mSpecialty = (EditText) findViewById(R.id.user_specialty);
        mEdu = (TextView) findViewById(R.id.user_edu);
        mEdu.setOnClickListener(this);
        mWorkIndustry = (TextView) findViewById(R.id.user_work_industry);
        mWorkIndustry.setOnClickListener(this);
        mPoliticalStatus = (TextView) findViewById(R.id.user_political_status);
        mPoliticalStatus.setOnClickListener(this);
        mAgree = (CheckBox) findViewById(R.id.registe_agree);
        isCapture = (CheckBox) findViewById(R.id.is_capture);
        mRegiste = (Button) findViewById(R.id.registe);
        mRStreet = (TextView) findViewById(R.id.registe_street);
        mTCity = (TextView) findViewById(R.id.city);
        mTArea = (TextView) findViewById(R.id.area);
        mTStreet = (TextView) findViewById(R.id.street);
        // The city label is fixed text set here. No picker in this class writes to it.
        mTCity.setText("河西区");
        findViewById(R.id.city_layout).setOnClickListener(this);
        findViewById(R.id.area_layout).setOnClickListener(this);
        findViewById(R.id.street_layout).setOnClickListener(this);
        findViewById(R.id.register_agreement).setOnClickListener(this);
        mRegiste.setOnClickListener(this);
        // From here on, checking or unchecking the agreement box toggles the register button,
        // including when the agreement dialog checks it.
        mAgree.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each option picker passes a domain key that showChooseDomainDialog later compares
        // against the same literals to decide which TextView receives the choice.
        switch (v.getId()) {
            case R.id.user_work_industry:
                showDomainDialog(mWorkIndustry, "gongzuohangye");
                break;
            case R.id.area_layout:
                showAreaDialog();
                break;
            case R.id.street_layout:
                showStreetDialog();
                break;
            case R.id.user_edu:
                showDomainDialog(mEdu, "xueli");
                break;
            case R.id.user_political_status:
                showDomainDialog(mPoliticalStatus, "zhengzhimianmao");
                break;
            case R.id.register_agreement:
                showAgreementDialog();
                break;
            case R.id.registe:
                register();
                break;
            // Only the untrimmed length is checked here; requestCode trims and checks again. For
            // example, " 1234567890 " has length 12 and passes this check, but trims to 10
            // characters and is rejected there.
            case R.id.count_down_button:
                String phoneNum = mNumber.getText().toString();
                if (TextUtils.isEmpty(phoneNum) || phoneNum.length() < 11) {
                    toastIfResumed(R.string.login_error_account);
                } else {
                    requestCode();
                }
                break;
            case R.id.refresh_pic_verification:
                resetPicVerification();
                break;
        }
    }

    /**
     * Loads the option list for domainName and opens a picker. The text field that gets updated is
     * chosen by domainName inside showChooseDomainDialog, not by the view argument.
     */
    private void showDomainDialog(final TextView view, final String domainName) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }

        API.getDomain(this, domainName, new SimpleResponseListener<DomainEntityResponse>() {
            @Override
            public void onSuccess(DomainEntityResponse response) {
                if (response.isSuccess()) {
                    DomainEntity module = response.response.getModule();
                    // A successful response with no module opens nothing and shows no message.
                    if (module != null) {
                        showChooseDomainDialog(module.properdityDicts, domainName);
                    }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mRegiste.setEnabled(isChecked);
    }

    public void OnDomainSelect(DomainEntity.ProperdityDict domain, Object tag) {
    }

    /**
     * Flattens the dictionary entries into their display names so that the picker index maps
     * straight into data. Choosing index 2 writes data.get(2) into the field matching the domain
     * key. A key other than the three literals updates no field.
     */
    private void showChooseDomainDialog(List<DomainEntity.ProperdityDict> list, final String domain) {

        final List<String> data = new ArrayList<>();

        for (DomainEntity.ProperdityDict dict : list) {
            data.add(dict.displayName);
        }

        OptionsPickerView pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                if ("xueli".equals(domain)) {
                    mEdu.setText(data.get(options1));
                } else if ("gongzuohangye".equals(domain)) {
                    mWorkIndustry.setText(data.get(options1));
                } else if ("zhengzhimianmao".equals(domain)) {
                    mPoliticalStatus.setText(data.get(options1));
                }
            }
        }).build();

        pickerView.setPicker(data);
        pickerView.show();
    }

    /**
     * Fetches the area list and shows it in a one-level picker. Choosing an area replaces
     * currentStreet, so the community picker then loads that area's communities.
     */
    private void showAreaDialog() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        API.getStreetList(this, new SimpleResponseListener<OrganizationResponse>() {
            @Override
            public void onSuccess(OrganizationResponse response) {
                if (response.isSuccess()) {
                    ArrayList<Organization> list = response.response.getModule();
                    // An empty or missing list opens no picker and shows no message.
                    if (!CollectionUtils.isEmpty(list)) {

                        OptionsPickerView pickerView = new OptionsPickerView.Builder(RegisterActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                currentStreet = list.get(options1);
                                mTArea.setText(currentStreet.orgName);
                                //清除之前已经选择过的社区
                                currentCommunity = null;
                                mTStreet.setText("未知");
                            }
                        }).build();

                        pickerView.setPicker(list);
                        pickerView.show();
                    }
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
     * Enforces the area-then-community order: with no area chosen yet, it routes to the area
     * picker. Otherwise it loads communities filtered by currentStreet.id and stores the choice in
     * currentCommunity.
     */
    private void showStreetDialog() {
        if (currentStreet == null) {
            showAreaDialog();
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                toastIfResumed(R.string.errcode_network_unavailable);
                return;
            }
            API.getCommunityList(this, currentStreet.id, new SimpleResponseListener<OrganizationResponse>() {
                @Override
                public void onSuccess(OrganizationResponse response) {
                    if (response.isSuccess()) {
                        ArrayList<Organization> list = response.response.getModule();
                        // As with areas, an empty community list opens no picker.
                        if (!CollectionUtils.isEmpty(list)) {
                            OptionsPickerView pickerView = new OptionsPickerView.Builder(RegisterActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                    currentCommunity = list.get(options1);
                                    mTStreet.setText(currentCommunity.orgName);
                                }
                            }).build();
                            pickerView.setPicker(list);
                            pickerView.show();

                        }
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

    /**
     * Builds the picture-code dialog and stores its builder so dismiss can close it later.
     * Auto-dismiss is off, so pressing OK keeps the dialog open until requestCode(String) decides
     * whether to close it. Back presses and outside touches are disabled, which leaves the cancel
     * button as the only user-driven way out.
     */
    private void showPicVerificationDialog() {
        builder = new AldelinAlertDialog.Builder(this);
        View picVerification = getLayoutInflater().inflate(R.layout.dialog_pic_verification, null);
        final EditText picVerificationCotent = (EditText) picVerification.findViewById(R.id.pic_verification_content);
        picVerificationIV = (RemoteImageView) picVerification.findViewById(R.id.pic_verification);
        ImageView refreshPicVerification = (ImageView) picVerification.findViewById(R.id.refresh_pic_verification);
        // Loads the first image before the dialog is shown. picVerificationIV must already be
        // assigned at this point because the callback writes into it.
        resetPicVerification();
        // The refresh icon goes through onClick's refresh_pic_verification case, which reloads the
        // image.
        refreshPicVerification.setOnClickListener(this);
        builder.setView(picVerification);
        builder.setAutoDismiss(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String picVerificationContent = picVerificationCotent.getText().toString();
                // An empty entry is rejected locally and the dialog stays open.
                if (TextUtils.isEmpty(picVerificationContent)) {
                    ToastUtil.newToast(RegisterActivity.this, "请填写图片验证码");
                } else {
                    requestCode(picVerificationContent);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }

    /**
     * Asks the server for a picture-code image tied to the phone number currently typed, then
     * resolves the returned path with API.getRealUrl and loads it into the dialog's image view.
     * Without an onError override, network errors take the listener's default handling.
     */
    private void resetPicVerification() {
        API.getPictureValidate(this, mNumber.getText().toString(), new SimpleResponseListener<StringResponse>() {
            @Override
            public void onSuccess(StringResponse response) {
                // A response carrying neither a module nor errorInfo leaves the current image
                // unchanged, with no message.
                if (response != null) {
                    if (response.response != null && response.response.getModule() != null) {
                        picVerificationIV.setImageUri(API.getRealUrl(response.response.getModule()));
                    } else if (response.errorInfo != null) {
                        toastIfResumed(response.errorInfo.errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Requests an SMS code without a picture code. The phone must be non-empty and at least 11
     * characters after trimming, and it is encrypted before sending. Only a successful response
     * whose module is true counts as sent.
     */
    private void requestCode() {
        String phoneNum = mNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            toastIfResumed(R.string.login_empty_account);
            return;
        } else if (phoneNum.length() < 11) {
            toastIfResumed(R.string.login_error_account);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        // Any exception from encryption aborts the request with a generic error toast instead of
        // sending the plain number.
        String phone = null;
        try {
            phone = Utils.encrypt(phoneNum);
        } catch (Exception e) {
            toastIfResumed(R.string.unknow_error);
            return;
        }
        API.getValidateCode(this, phone, true, NetWorkUtils.getRealIp(), new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                if (response.isSuccess() && response.response.getModule()) {
                    toastIfResumed(R.string.msm_send_sussess);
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
     * Same checks and encryption as requestCode(), but also sends the picture code typed in the
     * dialog and controls whether the dialog closes.
     */
    private void requestCode(String picVerificaion) {
        String phoneNum = mNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            toastIfResumed(R.string.login_empty_account);
            return;
        } else if (phoneNum.length() < 11) {
            toastIfResumed(R.string.login_error_account);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        String phone = null;
        try {
            phone = Utils.encrypt(phoneNum);
        } catch (Exception e) {
            toastIfResumed(R.string.unknow_error);
            return;
        }

        API.getValidateCode(this, phone, picVerificaion, true, NetWorkUtils.getRealIp(), new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                // The dialog closes on success so the user returns to the form.
                if (response.isSuccess() && response.response.getModule()) {
                    dismiss();
                    toastIfResumed(R.string.msm_send_sussess);
                } else {
                    String errormsg = response.getErrorMessage();
                    // If the server's message equals the picture-code error text, a fresh image is
                    // loaded and the dialog stays open with a retry hint appended. Any other
                    // failure closes the dialog.
                    if (response != null && response.response != null && "图片验证码错误".equals(errormsg)) {
                        resetPicVerification();
                        errormsg += ",请重新输入";
                    } else {
                        dismiss();
                    }
                    toastIfResumed(errormsg);
                }
            }

            // Network errors leave the dialog open, so the user can press OK again.
            @Override
            public void onError(HError error) {
                toastIfResumed(error.getErrorMsg());
            }
        });
    }

    /**
     * builder is null until the picture-code dialog has been shown once, hence the guard.
     */
    private void dismiss() {
        if (builder != null) {
            builder.dismiss();
        }
    }

    /**
     * Pressing OK in the agreement dialog checks the agreement box, which through onCheckedChanged
     * also enables the register button.
     */
    private void showAgreementDialog() {
        if (mAgreementDialog == null) {
            AldelinAlertDialog.Builder builder = new AldelinAlertDialog.Builder(this);
            builder.setTitle(R.string.register_agreement_title);
            builder.setMessage(R.string.register_agreement_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mAgree.setChecked(true);
                }
            });
            mAgreementDialog = builder.create();
        }
        mAgreementDialog.show();
    }

    /**
     * Validates the form in a fixed order and stops at the first failure with one toast, then
     * submits. Order matters: with an empty phone and an empty name, only the phone message
     * appears.
     */
    private void register() {
        String name = mName.getText().toString().trim();
        String phoneNum = mNumber.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        String idNum = mIdNum.getText().toString().trim();
        String edu = mEdu.getText().toString().trim();
        String workIndustry = mWorkIndustry.getText().toString().trim();
        String politicalStatus = mPoliticalStatus.getText().toString().trim();
        // Computed up front, but its error is reported only after the phone, password and name
        // checks pass.
        Result validate = IDCardUtil.validateIDNum(idNum);
        // Phone needs at least 11 characters after trimming, so "1380013800" (10) fails and
        // "13800138000" (11) passes. Only length is checked, not the digits.
        if (TextUtils.isEmpty(phoneNum) || phoneNum.length() < 11) {
            toastIfResumed(R.string.login_error_account);
            return;
        } else if (TextUtils.isEmpty(password) || password.length() < 6) {
            toastIfResumed(R.string.login_error_password);
            return;
        } else if (TextUtils.isEmpty(name)) {
            toastIfResumed(R.string.login_error_name);
            return;
        } else if (!TextUtils.isEmpty(validate.getError())) {
            toastIfResumed(validate.getError());
            return;
        } else if (TextUtils.isEmpty(edu)) {
            toastIfResumed("请选择学历");
            return;
        } else if (TextUtils.isEmpty(workIndustry)) {
            toastIfResumed("请选择工作行业");
            return;
        } else if (TextUtils.isEmpty(politicalStatus)) {
            toastIfResumed("请选择政治面貌");
            return;
        } else if (!mAgree.isChecked()) {
            toastIfResumed("请阅读相关协议");
            return;
        } else if (currentCommunity == null) {
            toastIfResumed("请选择所属区域");
            return;
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phoneNum);
        params.put("name", name);
        // Only the MD5 hex of the trimmed password is sent. login hashes the same way, so both
        // requests send the same hash for the same input.
        params.put("password", StringUtils.md5(password));
        params.put("identityCard", idNum);
        // The community id is turned into a string because every parameter value is a String.
        params.put("registryOrgId", "" + currentCommunity.id);
        params.put("eduBackground", edu);
        params.put("professionType", workIndustry);
        params.put("politicalStatus", politicalStatus);
        // The leader checkbox is sent as "1" or "0".
        params.put("isVolunteerLeader", isCapture.isChecked() ? "1" : "0");
        String specialty = mSpecialty.getText().toString().trim();
        // Specialty is optional; when blank the key is left out entirely instead of being sent
        // empty.
        if (!TextUtils.isEmpty(specialty)) {
            params.put("specialty", specialty);
        }

        // Added last, so any key returned by getBirAgeSex that matches one set above replaces the
        // earlier value in the map.
        params.putAll(IDCardUtil.getBirAgeSex(idNum));

        API.register(this, params, new SimpleResponseListener<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                // On success the activity shows the success toast and finishes. The returned user
                // is read into a local but never saved here.
                if (response.isSuccess()) {
                    UserBasicInfo user = response.response.getModule();
                    toastIfResumed(R.string.registe_success);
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
     * Logs in with the given account and the MD5 of the password, saves the returned user through
     * user.saveUser and closes the screen. Failures only show the server or network message.
     */
    private void login(String account, String password) {
        API.login(this, account, StringUtils.md5(password), new SimpleResponseListener<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                if (response.isSuccess()) {
                    toastIfResumed(R.string.login_success);
                    user.saveUser(response.response.getModule());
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
}
