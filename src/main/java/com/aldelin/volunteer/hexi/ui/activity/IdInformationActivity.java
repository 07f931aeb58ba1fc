/*
 * Collects a real name and ID number for a points-mall exchange and then submits the exchange
 * order. The commodity and activity number arrive as Intent extras; onCreate reads them and
 * prefills both fields from the session user, and a shared text watcher enables the submit button
 * only while both fields hold non-blank text. A click copies the inputs and validates them in
 * submitCheck. If both extras were present, addExchangeCard sends the order. On success it updates
 * the cached user, posts a mall refresh event, opens the success screen and finishes.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.CommodityVo;
import com.aldelin.volunteer.hexi.api.response.CommodityVoResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventRefreshScoreMall;
import com.aldelin.volunteer.hexi.util.TextValidateUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;

import java.text.ParseException;

import org.greenrobot.eventbus.EventBus;

public class IdInformationActivity extends ActionBarActivity implements View.OnClickListener,TextWatcher {

    private EditText mName;
    private EditText mIdCard;
    private TextView mSubmit;
    private CommodityVo commodityVo;
    private String mActivityNo;
    private String mUserName;
    private String mUserIdCard;

    public static void launch(Activity activity, CommodityVo vo, String activityNo){
        activity.startActivity(getIntent(activity, vo, activityNo));
    }

    /**
     * Each extra is put only when non-null, so processIntent reads null for any argument left out.
     */
    public static Intent getIntent(Context context, CommodityVo vo, String activityNo){
        Intent intent = new Intent(context, IdInformationActivity.class);
        if (vo != null) {
            intent.putExtra("commodity", vo);
        }
        if (activityNo != null){
            intent.putExtra("activity_no", activityNo);
        }
        return intent;
    }

    private void processIntent(Intent intent) {
        commodityVo = (CommodityVo) intent.getSerializableExtra("commodity");
        mActivityNo = intent.getStringExtra("activity_no");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        needSession();
        processIntent(getIntent());
        setTitle(R.string.id_information);
        setContentView(R.layout.activity_id_information);
        initView();
    }

    private void initView(){
        mName = (EditText) findViewById(R.id.tv_name);
        mIdCard = (EditText) findViewById(R.id.tv_idCard);
        mSubmit = (TextView) findViewById(R.id.tv_submit);

        mName.addTextChangedListener(this);
        mIdCard.addTextChangedListener(this);

        mSubmit.setOnClickListener(this);
        // setOnClickListener makes the view clickable again, so this call must come after it for
        // the button to start disabled.
        mSubmit.setClickable(false);

        // The watchers are attached before this prefill, so setText here also runs
        // afterTextChanged and enables the button when both saved values exist.
        if (!TextUtils.isEmpty(user.getName())){
            mName.setText(user.getName());
        }

        if (!TextUtils.isEmpty(user.getIdentityCard())){
            mIdCard.setText(user.getIdentityCard());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The inputs are copied into fields before the switch because submitCheck and
        // addExchangeCard read these fields, not the views.
        mUserName = mName.getText().toString();
        mUserIdCard = mIdCard.getText().toString();
        // Upper-casing means a lowercase letter typed in the ID is validated and sent in upper
        // case.
        mUserIdCard = mUserIdCard.toUpperCase();

        switch (id){
            case R.id.tv_submit :

                // submitCheck returns true when the input is rejected, so a true result stops the
                // submit here.
                if (submitCheck()){
                    return;
                }

                // When the screen was opened without a commodity or activity number, the click
                // passes validation but sends nothing.
                if (commodityVo!=null && mActivityNo!=null){

                    addExchangeCard();
                }
                break;
        }
    }

    private void addExchangeCard(){

        // Long.parseLong throws NumberFormatException if the session user's id is not a plain
        // number; the entered name and upper-cased ID go out with the commodity's fields.
        API.addExchangeGoods(this, user.getNickName(), Long.parseLong(user.getId()),
                user.getMobile(), commodityVo.goodsName, commodityVo.goodsType, commodityVo.exchangePoints,
                commodityVo.departmentNo, commodityVo.orgName, 1L, commodityVo.id, commodityVo.quota,
                commodityVo.operators, mUserName, mUserIdCard, commodityVo.goodsNo,
                mActivityNo, new SimpleResponseListener<CommodityVoResponse>() {
                    @Override
                    public void onSuccess(CommodityVoResponse response) {

                        // The reply can arrive after the screen has started closing, so it is
                        // ignored then.
                        if (isFinishing()){
                            return;
                        }

                        if (response.isSuccess()){
                            CommodityVo successData = response.response.getModule();

                            ToastUtil.toast(IdInformationActivity.this,"兑换成功");

                            // Storing the submitted name and ID on the session user lets the next
                            // visit prefill the fields with them.
                            IdInformationActivity.this.user.setName(mUserName);
                            IdInformationActivity.this.user.setIdentityCard(mUserIdCard);

                            EventRefreshScoreMall event = new EventRefreshScoreMall();
                            event.unRefresh = true;
                            EventBus.getDefault().post(event);

                            ScoreMallSuccessActivity.launch(IdInformationActivity.this,successData);
                            IdInformationActivity.this.finish();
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
     * Returns true after showing a toast when the input is bad, and false when it may be
     * submitted. The name is checked first, so a bad name hides any ID error. An empty or null
     * message from the ID validator counts as valid. If the validator throws ParseException, s
     * stays null and the ID passes.
     */
    private boolean submitCheck(){
        String s =null;
        try {
            s = TextValidateUtils.iDCardValidate(mUserIdCard);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        if (!StringUtils.isChinese(mUserName)){
            ToastUtil.toast(this, getString(R.string.name_error));
            return true;
        } else if (!TextUtils.isEmpty(s)){
            ToastUtil.toast(this,s);
            return true;
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Button state is recomputed from both fields on every change, whichever field changed;
     * trimming means a field of only spaces counts as empty.
     */
    @Override
    public void afterTextChanged(Editable s) {

        if (mName.getText().toString().trim().length() > 0) {
            if (mIdCard.getText().toString().trim().length() > 0) {
                mSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_submit_theme));
                mSubmit.setClickable(true);
            } else {
                mSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_submit_fourth));
                mSubmit.setClickable(false);
            }
        } else {
            mSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_submit_fourth));
            mSubmit.setClickable(false);
        }
    }
}
