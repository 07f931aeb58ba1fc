/*
 * Collects the first half of a registration (name, ID number, phone, password and two values
 * picked from server lists), checks it, and passes it on to RegisterSecondActivity without calling
 * the register API itself. Tapping either picker field fetches that domain's entries through
 * API.getDomain and shows them in an OptionsPickerView, which writes the choice back into the
 * matching TextView. The next button runs register(), which stops at the first failed check with a
 * toast. On success it packs the values into a HashMap sent as the "map" extra and closes this
 * screen.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.DomainEntity;
import com.aldelin.volunteer.hexi.api.response.DomainEntityResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.IDCardUtil;
import com.aldelin.volunteer.hexi.util.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegisterFirstActivity extends ActionBarActivity implements View.OnClickListener {
    private EditText mName;
    private EditText mIdNum;
    private EditText mNumber;
    private EditText mPassword;
    /**
     * Filled only by the picker in showChooseDomainDialog, so an empty value means nothing was
     * chosen yet.
     */
    private TextView mEdu;
    private TextView mPoliticalStatus;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_first);
        initView();
    }

    private void initView() {
        setTitle(R.string.register);
        mName = (EditText) findViewById(R.id.registe_name);
        mIdNum = (EditText) findViewById(R.id.id_num);
        mNumber = (EditText) findViewById(R.id.registe_number);
        mPassword = (EditText) findViewById(R.id.registe_password);
        mEdu = (TextView) findViewById(R.id.user_edu);
        mEdu.setOnClickListener(this);
        mPoliticalStatus = (TextView) findViewById(R.id.user_political_status);
        mPoliticalStatus.setOnClickListener(this);
        next = (Button) findViewById(R.id.next);
        next.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_edu:
                // The domain string is both the request key and the value showChooseDomainDialog
                // compares to decide which TextView gets the selection, so the two must stay
                // identical.
                showDomainDialog(mEdu, "xueli");
                break;
            case R.id.user_political_status:
                showDomainDialog(mPoliticalStatus, "zhengzhimianmao");
                break;
            case R.id.next:
                register();
                break;
        }
    }

    private void showDomainDialog(final TextView view, final String domainName) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        // The request is asynchronous, so the picker opens only once a response arrives, and a
        // second tap before then sends a second request.
        API.getDomain(this, domainName, new SimpleResponseListener<DomainEntityResponse>() {
            @Override
            public void onSuccess(DomainEntityResponse domainEntityResponse) {
                if (domainEntityResponse.isSuccess()) {
                    DomainEntity entity = domainEntityResponse.response.getModule();
                    // A successful response with no module shows nothing and gives no message.
                    if (entity != null) {
                        List<DomainEntity.ProperdityDict> properdityDicts = entity.properdityDicts;
                        showChooseDomainDialog(properdityDicts, domainName);
                    }
                } else {
                    toastIfResumed(domainEntityResponse.getErrorMessage());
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


    /**
     * data holds display names in the same order as list, so the picker's first index options1
     * points to the same entry in both; for example, choosing the third row gives options1 = 2,
     * and data.get(2) is written to the field.
     */
    private void showChooseDomainDialog(final List<DomainEntity.ProperdityDict> list, final String domain) {
        final List<String> data = new ArrayList<>();
        for (DomainEntity.ProperdityDict p : list) {
            data.add(p.displayName);
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Any domain other than the two handled here is ignored, leaving both fields
                // unchanged.
                if ("xueli".equals(domain)) {
                    mEdu.setText(data.get(options1));
                } else if ("zhengzhimianmao".equals(domain)) {
                    mPoliticalStatus.setText(data.get(options1));
                }

            }
        }).build();
        pvOptions.setPicker(data);
        pvOptions.show();
    }

    private void register() {
        String name = mName.getText().toString().trim();
        String idNum = mIdNum.getText().toString().trim();
        String phoneNum = mNumber.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        String edu = mEdu.getText().toString().trim();
        String politicalStatus = mPoliticalStatus.getText().toString().trim();
        // The ID check runs before any field is checked, but its error is only shown once the
        // phone, password and name have passed.
        Result result = IDCardUtil.validateIDNum(idNum);

        // Phone and password return early. The later checks form one else-if chain, so each tap
        // shows at most one toast; a 7-digit phone, for example, fails here before the password is
        // looked at.
        if (TextUtils.isEmpty(phoneNum) || phoneNum.length() < 11) {
            toastIfResumed(R.string.login_error_account);
            return;
        }
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            toastIfResumed(R.string.login_error_password);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            toastIfResumed(R.string.login_error_name);
        } else if (!TextUtils.isEmpty(result.getError())) {
            toastIfResumed(result.getError());
        } else if (TextUtils.isEmpty(edu)) {
            toastIfResumed("请选择学历");
        } else if (TextUtils.isEmpty(politicalStatus)) {
            toastIfResumed("请选择政治面貌");
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
        } else {
            Intent intent = new Intent(this, RegisterSecondActivity.class);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mobile", phoneNum);
            params.put("name", name);
            // Only the MD5 digest of the trimmed password goes into the map, so the plain text
            // never reaches the second screen.
            params.put("password", StringUtils.md5(password));
            params.put("identityCard", idNum);
            params.put("eduBackground", edu);
            params.put("politicalStatus", politicalStatus);
            // putAll adds the entries derived from the ID number, and any key it shares with the
            // entries above replaces the earlier value.
            params.putAll(IDCardUtil.getBirAgeSex(idNum));
            Bundle bundle = new Bundle();
            // "map" is the key RegisterSecondActivity reads in onCreate; renaming one side breaks
            // the hand-off.
            bundle.putSerializable("map", params);
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing here means Back from the second screen does not return to this form.
            this.finish();
        }

    }
}
