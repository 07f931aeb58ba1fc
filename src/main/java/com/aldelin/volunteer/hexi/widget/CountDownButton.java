/*
 * A text button that disables itself, shows the seconds left, then re-enables with resend text
 * when time runs out. startCountDown records an uptime start and posts a runnable. The runnable
 * recomputes the remaining seconds from elapsed time and reposts itself once a second.
 */
package com.aldelin.volunteer.hexi.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.R;

public class CountDownButton extends TextView {

    private static final int DEFAULT_TOTAL_SECOND = 60;
    private              int mTotalSecond         = DEFAULT_TOTAL_SECOND;
    private              long mStartTime;

    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // While the button is hidden a tick neither updates nor reposts, so the chain ends
            // until the next start.
            if (getVisibility() == View.VISIBLE) updateView();
        }
    };

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet set) {
        super(context, set);
    }

    public CountDownButton(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    private void updateView() {
        long now = SystemClock.uptimeMillis();
        // Counts whole seconds elapsed. With 60 in total the text runs from 60 down to 0, and the
        // first tick after 60 seconds resets the button.
        long passed = (now - mStartTime) / 1000;
        if (mTotalSecond - passed >= 0) {
            setText(String.format(getContext().getString(R.string.msm_second_remain),
                    String.format("%d", mTotalSecond - passed)));
            postDelayed(mCountDownRunnable, 1000);
        } else {
            resetText();
        }
    }

    private void resetText() {
        setText(R.string.msm_resend);
        setEnabled(true);
    }

    public void startCountDown() {
        startCountDown(DEFAULT_TOTAL_SECOND);
    }

    public void startCountDown(int totalSecond) {
        // Clearing pending ticks first keeps a restart from running two chains at once.
        removeCallbacks(mCountDownRunnable);
        setEnabled(false);
        mTotalSecond = totalSecond;
        mStartTime = SystemClock.uptimeMillis();
        post(mCountDownRunnable);
    }

    public void stopCountDown() {
        removeCallbacks(mCountDownRunnable);
        resetText();
    }
}
