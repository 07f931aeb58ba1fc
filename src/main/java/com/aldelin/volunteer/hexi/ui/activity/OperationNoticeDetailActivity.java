/*
 * Shows one operation notice, fetched by id, with its title, publish date and HTML body in a
 * WebView, plus an error panel with a reload button. launch and getIntent store the id under
 * "notice_id", and onCreate reads it back before calling getInfo. getInfo either finishes the
 * screen, shows the error panel when offline, or requests the notice. On success, initData turns
 * embed markup into a video tag and loads it. When the page finishes, MyWebViewClient runs a
 * script that fits images to the view width, and the reload button calls getInfo again with the
 * same id.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rey.material.widget.DrawableCenterTextView;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.NoticeVo;
import com.aldelin.volunteer.hexi.api.response.NoticeVoResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;

import java.util.Date;

/**
 * 运营部门发布的公告详情
 *
 */
public class OperationNoticeDetailActivity extends ActionBarActivity implements View.OnClickListener{
    private NoticeVo mData;
    private long mNoticeId;
    private TextView mTitle, mDate, textError;
    private WebView mWebView;
    private ScrollView dataView;
    private LinearLayout notData;
    private DrawableCenterTextView reloadButton;
    /**
     * The click handler for the share button that initRight adds to the action bar.
     */
    private View.OnClickListener mShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public static void launch(Activity activity, long id) {
        activity.startActivity(getIntent(activity, id));
    }

    /**
     * The "notice_id" key must match the one processIntent reads.
     */
    public static Intent getIntent(Context context, long id) {
        Intent intent = new Intent(context, OperationNoticeDetailActivity.class);
        intent.putExtra("notice_id", id);
        return intent;
    }

    private void processIntent(Intent intent) {
        // Falls back to -1 when the extra is absent, and getInfo treats that value as a deleted
        // notice.
        this.mNoticeId = intent.getLongExtra("notice_id",-1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id has to be read before getInfo runs, because getInfo uses mNoticeId.
        processIntent(getIntent());
        setContentView(R.layout.activity_operation_notice_detail);
        setTitle(R.string.notice_detail);
        initView();
        getInfo(mNoticeId);

    }

    private void initRight() {
        addRightButton(new ActionBarHost.RightButton(R.drawable.share_aboutus_icon,mShareListener));
    }

    private void initView() {
        dataView = (ScrollView) findViewById(R.id.sv_data);
        notData = (LinearLayout) findViewById(R.id.ll_reload);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mWebView = (WebView) findViewById(R.id.webview);
        mDate = (TextView) findViewById(R.id.tv_date);
    }

    private void getInfo(Long noticeId) {
        // An id of -1 shows a toast and closes the screen without any request.
        if (noticeId==-1) {
            ToastUtil.toast(this,"该公告信息已被删除！");
            finish();
        }else if (!NetworkUtils.isNetworkAvailable(this)){
            showErrorView(getString(R.string.errcode_network_unavailable));
        }else{
            API.getOperationNoticeById(this, noticeId, new SimpleResponseListener<NoticeVoResponse>() {
                @Override
                public void onSuccess(NoticeVoResponse response) {
                    if (!isFinishing()) {
                        if (response.isSuccess()) {
                            mData = response.response.getModule();
                            initData();
                        } else {
                            showErrorView(response.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(HError error) {
                    // Runs the base listener's handling first, then shows the error message in the
                    // panel.
                    super.onError(error);
                    showErrorView(error.getErrorMsg());
                }
            });
        }
    }

    /**
     * Hides the content and shows the error panel. It looks up the error text and reload button on
     * every call and routes the button to this activity's onClick.
     */
    private void showErrorView(String error) {
        toastIfResumed(error);
        dataView.setVisibility(View.GONE);
        notData.setVisibility(View.VISIBLE);
        textError = (TextView) findViewById(R.id.tv_error);
        textError.setText(error);
        reloadButton = (DrawableCenterTextView) findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
    }

    private void initData() {
        if (mData != null) {
            dataView.setVisibility(View.VISIBLE);
            notData.setVisibility(View.GONE);
            mTitle.setText(mData.title);
            WebSettings setting = mWebView.getSettings();
            setting.setJavaScriptEnabled(true); //允许执行js脚本
            setting.setDefaultTextEncodingName("utf-8");
            mWebView.setWebViewClient(new MyWebViewClient());
            String html = mData.contentText;
            // Adds player attributes to the embed tag and then sets the first width and
            // height attribute values to 100% and auto. Example: width="480" becomes width="100%".
            // An attribute that is missing from the HTML is left as it is.
            if (html.contains("embed")){
                // Inserted right after the tag name. Example: "<embed src=x>" becomes "<embed
                // controls controlsList='nofullscreen nodownload noremote footbar' src=x>".
                String attrs = "controls controlsList='nofullscreen nodownload noremote footbar'";
                StringBuffer builder = new StringBuffer(mData.contentText);
                int embed = html.indexOf("<embed");
                // Only the first "<embed" is changed. If the text holds "embed" but no "<embed",
                // nothing is inserted.
                if (embed >= 0) {
                    builder.insert(embed + "<embed".length(), " " + attrs);
                }
                String ss = new String(builder);
                // indexOf returns -1 when the attribute is absent, which gives 6 and 7, so the
                // checks below skip it. If width=" sits at 20, start1 is 27, the first character
                // of the value.
                int start1 = 7 +ss.indexOf("width=\"");
                int start2 = 8 +ss.indexOf("height=\"");
                String x = ss;
                if (start1 >= 7) {
                    int end1 = 1 + ss.indexOf("\"", start1);
                    String temp1 = ss.substring(ss.indexOf("width=\""), end1);
                    // temp1 is the whole attribute text, such as width="480", and String.replace
                    // swaps every occurrence of that exact text.
                    x = ss.replace(temp1, "width=\"100%\"");
                }
                String y = x;
                if (start2 >= 8) {
                    int end2 = 1 + ss.indexOf("\"", start2);
                    String temp2 = ss.substring(ss.indexOf("height=\""), end2);
                    y = x.replace(temp2, "height=\"auto\"");
                }
                Log.e("lalala",y.replace("embed","video"));
                Log.e("lalala",ss.replace("480","100%").replace("400","auto"));
                // Every "embed" substring is renamed, closing tags included. Example: "<embed
                // ...></embed>" becomes "<video ...></video>".
                html =  y.replace("embed","video");
            }
            // With a null base URL, the HTML is loaded straight from the string, decoded as UTF-8.
            mWebView.loadDataWithBaseURL(null,html,"text/html", "utf-8", null);
            // publishDate is passed to Date as epoch milliseconds and formatted with the shared
            // DATE_FORMAT.
            mDate.setText(ServerTimeUtils.DATE_FORMAT.format(new Date(mData.publishDate)));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the reload button is handled, and it retries with the same stored id.
        if (v.getId() == R.id.btn_reload){
            getInfo(mNoticeId);
        }
    }

    /**
     * Runs a script over every img element that caps its width at the view and scales its height
     * to match.
     */
    private void imgReset() {
        mWebView.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName('img'); "
                + "for(var i=0;i<objs.length;i++)  " + "{" + "var img = objs[i];       "
                + "img.style.maxWidth = '100%'; img.style.height = 'auto';  " + "}" + "})()");
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            imgReset();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
