/*
 * Shows the points rules for the area chosen in the app. onCreate requests the rule text with that
 * area's department number; if none is set the user is sent to SelectAreaActivity and this screen
 * closes. A successful reply renders the rule detail as HTML in one scrollable TextView, or hides
 * the view when the detail is empty; failures are only toasted.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.response.PointsRuleResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.ToastUtil;

/**
 * This is a class for activity to show the Rule Detail of integral
 */
public class ScoreRuleActivity extends ActionBarActivity {
    private TextView mTextView;
    /**
     * Last rule detail received; used only for display.
     */
    private String   mData;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_rule);
        needSession();
        setTitle(R.string.score_rule);
        mTextView = (TextView) findViewById(R.id.text);
        getInfo();
    }

    private void getInfo() {
        String mDepartmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        // An empty or null department number means no area is chosen, so no request is made.
        if (TextUtils.isEmpty(mDepartmentNo)) {
            startActivity(new Intent(this, SelectAreaActivity.class));
            ToastUtil.toast(this,R.string.module_select_area);
            finish();
        } else {
            API.getPointsRule(this, mDepartmentNo,
                    new SimpleResponseListener<PointsRuleResponse>() {
                        @Override public void onSuccess(PointsRuleResponse response) {
                            if (!isFinishing()) {
                                if (response.isSuccess()) {
                                    mData = response.response.getModule().ruleDetail;
                                    if (TextUtils.isEmpty(mData)) {
                                        mTextView.setVisibility(View.GONE);
                                    } else {
                                        mTextView.setVisibility(View.VISIBLE);
                                        // The rule detail is parsed as HTML, so its tags are
                                        // rendered rather than shown as text.
                                        mTextView.setText(Html.fromHtml(mData));
                                        // Lets the TextView itself scroll when the rules exceed
                                        // its height.
                                        mTextView.setMovementMethod(new ScrollingMovementMethod());
                                    }
                                } else {
                                    // Toasted directly, whether or not the screen is resumed.
                                    ToastUtil.toast(ScoreRuleActivity.this, response.getErrorMessage());
                                }
                            }
                        }

                        @Override public void onError(HError error) {
                            super.onError(error);
                            ToastUtil.toast(ScoreRuleActivity.this, error.getErrorMsg());
                        }
                    });
        }
    }
}
