/*
 * The activity first reads the content type and matching payload from the intent, then waits for
 * the user to pick a reason in the radio group. Picking a reason sets the report code and enables
 * the submit button. Submit pulls the id, publish date, mobile and theme id from whichever payload
 * matches the type and passes them to API.addReport along with the current user's details. The
 * unClick flag decides whether another submit is allowed after a reply.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.entity.RevelationVo;
import com.aldelin.volunteer.hexi.api.entity.TopicVo;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.ToastUtil;

/**
 * Screen for reporting a clue (type 0), a topic (type 5) or a story (type 8, its RevelationVo
 * under "story"). Any other type shows a toast and finishes.
 */
public class ReportActivity extends ActionBarActivity implements View.OnClickListener {
    private TopicVo mTopic;
    private InformationVo mClue;
    private RevelationVo mStory;

    private RadioButton mRadio0;
    private RadioButton mRadio1;
    private RadioButton mRadio2;
    private RadioButton mRadio3;
    private RadioButton mRadio4;
    private RadioGroup mRadiogroup;
    private TextView mSubmit;

    /**
     * Reason code sent to the server, set by the radio listener: 1 to 4 for the first four buttons
     * and 99 for the last. It stays 0 until a reason is picked.
     */
    private int mReportType;
    /**
     * Content type read from the intent and also sent as the report's type. It is -1 when the
     * extra is missing.
     */
    private int mInforType;

    public static void launch(Activity activity, int type, InformationVo informationVo ,TopicVo topicVo) {
        activity.startActivity(getIntent(activity, type, informationVo ,topicVo));
    }

    /**
     * Only non-null payloads are added, and the type is always set. Callers must pass the payload
     * that matches the type, or processIntent reads null.
     */
    public static Intent getIntent(Context context, int type, InformationVo informationVo ,TopicVo topicVo) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("infor_type", type);
        if (informationVo != null) {
            intent.putExtra("clue", informationVo);
        }
        if (topicVo != null) {
            intent.putExtra("topic",topicVo);
        }
        return intent;
    }

    private void processIntent(Intent intent) {
        // Any type other than 0, 5 or 8 shows a toast and finishes.
        mInforType = intent.getIntExtra("infor_type", -1);

        // Only the payload matching the type is read. The others stay null, and onClick
        // dereferences only the matching one.
        if (mInforType==0) {
            mClue = (InformationVo) intent.getSerializableExtra("clue") ;
        }else if (mInforType==5){
            mTopic = (TopicVo) intent.getSerializableExtra("topic");
        }else if (mInforType==8){
            mStory = (RevelationVo) intent.getSerializableExtra("story");
        }else {
            ToastUtil.toast(this,"获取信息失败");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        processIntent(getIntent());
        setTitle(R.string.report);
        setContentView(R.layout.activity_report);
        initView();
    }

    private void initView() {
        mRadiogroup = (RadioGroup) findViewById(R.id.rg_content);
        mRadio0 = (RadioButton) findViewById(R.id.radio_button0);
        mRadio1 = (RadioButton) findViewById(R.id.radio_button1);
        mRadio2 = (RadioButton) findViewById(R.id.radio_button2);
        mRadio3 = (RadioButton) findViewById(R.id.radio_button3);
        mRadio4 = (RadioButton) findViewById(R.id.radio_button4);
        mSubmit = (TextView) findViewById(R.id.tv_submit);

        // setOnClickListener makes a view clickable, so setClickable(false) must come after it.
        // This keeps submit disabled until a reason is checked.
        mRadiogroup.setOnCheckedChangeListener(onRadioGroupChecked);
        mSubmit.setOnClickListener(this);
        mSubmit.setClickable(false);
    }

    /**
     * Allows a submit while true. It is cleared on success, just before finish, and set back to
     * true after any failure so the user can retry.
     */
    private boolean unClick = true;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            if (unClick && mInforType == 0) {//线索举报
                doReport(mClue.information.id, mClue.information.publishDate, mClue.information.mobile, mClue.information.themeContentId);
            }else if (unClick && mInforType == 5){//话题举报
                // A topic's publishDate is a string here and is parsed with Long.parseLong, which
                // throws NumberFormatException if it is not numeric.
                doReport(mTopic.casualTalk.id, Long.parseLong(mTopic.casualTalk.publishDate),mTopic.casualTalk.mobile,mTopic.casualTalk.themeContentId);
            }else if (unClick && mInforType == 8){//爆料举报
                doReport(mStory.revelation.id, mStory.revelation.publishDate, mStory.revelation.mobile, mStory.revelation.themeContentId);
            }
        }
    }
    /**
     * Any check enables submit and swaps its background to the theme style. Submit is never
     * disabled again, even if the check is cleared.
     */
    private RadioGroup.OnCheckedChangeListener onRadioGroupChecked = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            if (checkedId == mRadio0.getId()) {
                mReportType = 1;
            } else if (checkedId == mRadio1.getId()) {
                mReportType = 2;
            } else if (checkedId == mRadio2.getId()) {
                mReportType = 3;
            } else if (checkedId == mRadio3.getId()) {
                mReportType = 4;
            } else if (checkedId == mRadio4.getId()) {
                mReportType = 99;
            }
            mSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_submit_theme));
            mSubmit.setClickable(true);
        }
    };
    /**
     * Stops early without the network or when user.checkLogin returns false. Otherwise sends the
     * report with the current user's id and mobile.
     */
    private void doReport(long mInfoId, long mPublishDate, String mMobile , long mThemeId ) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        if (!user.checkLogin(this)) {
            return;
        }

        API.addReport(this, mInfoId,mInforType, mPublishDate, mMobile, mThemeId, user.getId(), user.getMobile(), mReportType, new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                // Ignores a success reply once the activity is finishing; onError has no such
                // check.
                if (isFinishing())
                    return;
                if (response.isSuccess() && response.response.getModule()) {
                    ToastUtil.toast(ReportActivity.this, "举报成功");
                    unClick = false;
                    finish();
                } else {
                    toastIfResumed(response.getErrorMessage());
                    unClick = true;
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
                unClick = true;
            }
        });
    }
}
