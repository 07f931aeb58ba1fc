/*
 * Shows a score entry's title and HTML text. launch or getIntent stores the entity under
 * "active_score", and onCreate reads it back in processIntent. initData then fills the title view
 * and loads contentText into a JavaScript-enabled WebView. No bridge or page client is installed,
 * so the HTML loads unchanged.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.entity.ActiveScoreEntity;

public class ActiveScoreDetailActivity extends ActionBarActivity {
    private TextView mTitle;
    private WebView mWebView;
    private ActiveScoreEntity mActivityScore;

    public static void launch(Activity activity, ActiveScoreEntity active) {
        activity.startActivity(getIntent(activity, active));
    }

    public static Intent getIntent(Context context, ActiveScoreEntity active) {
        Intent intent = new Intent(context, ActiveScoreDetailActivity.class);

        // A null entity is left out of the intent, so processIntent reads null and initData leaves
        // both views empty.
        if (active != null) {
            intent.putExtra("active_score", active);
        }
        return intent;
    }

    private void processIntent(Intent intent) {
        mActivityScore = (ActiveScoreEntity) intent.getSerializableExtra("active_score");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_active_detail);
        // processIntent and initView must both run before initData, which reads mActivityScore and
        // the two views.
        processIntent(getIntent());
        setTitle(R.string.active_score_detail);
        initView();
        initData();

    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        mWebView = (WebView) findViewById(R.id.webview);
    }

    private void initData() {
        if (mActivityScore != null) {
            mTitle.setText(mActivityScore.title);
            WebSettings setting = mWebView.getSettings();
            setting.setJavaScriptEnabled(true);

            setting.setDefaultTextEncodingName("utf-8");

            mWebView.loadDataWithBaseURL(null, mActivityScore.contentText, "text/html", "utf-8", null);
        }
    }
}
