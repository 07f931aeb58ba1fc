package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.service.SelfParamsDealService;

/**
 * 欢迎页
 * Starts the app config service (guide images for the next launch), shows the splash briefly
 * and goes on to the ad screen, which then opens MainActivity.
 */
public class WelcomeActivity extends Activity {
    private static final int SPLASH_TIME = 1000;

    private Handler mHandler = new Handler();
    private Runnable mNext = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(WelcomeActivity.this, AdActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        startService(new Intent(this, SelfParamsDealService.class));
        mHandler.postDelayed(mNext, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mNext);
        super.onDestroy();
    }
}
