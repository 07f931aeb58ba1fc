/*
 * Splash screen with an optional ad. A Handler ticks once per second and counts up in timeCount,
 * while getInfo fetches the ad image and its extra countdown. At the third tick the ad and skip
 * button are shown, or the app moves on if there is no network. When timeCount reaches
 * initTimeCount, or the button is tapped, toNextActivity opens MainActivity and finishes; tapping
 * the ad image opens its link in BrowserActivity.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AdEntity;
import com.aldelin.volunteer.hexi.api.response.AdResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.Logger;

public class AdActivity extends Activity implements View.OnClickListener {
    ImageView mIvBackground;
    private int timeCount = 0;
    /**
     * Base length in ticks, to which getInfo adds the ad's countDown. Example: a countDown of 5
     * makes it 8, so the button reads 4 at tick 3 and 0 at tick 7, and tick 8 leaves the page.
     */
    private int initTimeCount = 3;
    boolean continueCount = true;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            countNum();
            if (continueCount) {
                // Shows initTimeCount - timeCount - 1, the number of ticks still to run before the
                // tick that leaves the page.
                mTimeCount.setText((initTimeCount - timeCount - 1) + "");
                handler.sendMessageDelayed(handler.obtainMessage(-1), 1000);
            }
        }
    };

    private Button mTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        mIvBackground = (ImageView) findViewById(R.id.iv_background);
        mIvBackground.setOnClickListener(this);
        mTimeCount = (Button) findViewById(R.id.time_count);
        mTimeCount.setOnClickListener(this);
        if (NetworkUtils.isNetworkAvailable(this)) {
            getInfo();
        }
        // Starts the count even when the ad request was skipped, so the page still moves on
        // without network.
        handler.sendMessageDelayed(handler.obtainMessage(-1), 1000);
    }

    private int countNum() {
        timeCount++;
        if (timeCount == 3) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                // With no network, no ad can show, so the page leaves at tick 3. The equality
                // check below may call toNextActivity again, and its isFinishing guard turns that
                // call into a no-op.
                continueCount = false;
                toNextActivity();
            }
            mIvBackground.setVisibility(View.VISIBLE);
            mTimeCount.setVisibility(View.VISIBLE);
        }

        if (timeCount == initTimeCount) {
            continueCount = false;
            toNextActivity();
        }
        return timeCount;
    }

    AdEntity adEntity;

    private void getInfo() {
        API.getAdDetail(this, new SimpleResponseListener<AdResponse>() {
            @Override
            public void onSuccess(AdResponse response) {
                // A response arriving after the page has already left is dropped here, so the
                // countdown cannot be extended then.
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    if (response.response.getModule() != null) {
                        adEntity = response.response.getModule();
                        Glide.with(AdActivity.this).load(adEntity.imgUrl).into(mIvBackground);
                        initTimeCount = initTimeCount + adEntity.countDown;
                    }
                } else {
                    Toast.makeText(AdActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                Toast.makeText(AdActivity.this, error.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void toNextActivity() {
        // 只跳转一次，并停止倒计时
        if (isFinishing()) {
            return;
        }
        continueCount = false;
        // Drops any pending tick so countNum cannot run again after leaving.
        handler.removeMessages(-1);
        Logger.e("AdActivity", "跳环主页面");
        Intent intent = new Intent(AdActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_background:
                // adEntity stays null until a successful response with a module arrives, so taps
                // before then do nothing.
                if (adEntity != null) {
                    BrowserActivity.launch(this, "广告", adEntity.url);
                }
                break;
            case R.id.time_count:
                toNextActivity();
                break;
        }
    }
}
