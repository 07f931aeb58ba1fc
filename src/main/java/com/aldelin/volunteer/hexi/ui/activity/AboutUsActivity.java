/*
 * Shows an "about us" page: onCreate puts the layout inside the action-bar shell, finds the
 * WebView, then asks the API for the about-us record. On a successful response, initData enables
 * JavaScript, registers the image bridge and the page client, rewrites any embed markup into a
 * video tag and loads the HTML. After each page finishes loading, the client injects scripts that
 * fit images to the view width and send image taps back through the bridge to
 * ShowWebImageActivity.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AboutUsInfo;
import com.aldelin.volunteer.hexi.api.response.AboutUsResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;

/**
 * 关于我们
 *
 */
public class AboutUsActivity extends ActionBarActivity {
    public static void launch(Activity activity) {
        activity.startActivity(getIntent(activity));
    }

    /**
     * Static overload taking a Context, separate from the inherited no-argument getIntent(). The
     * intent carries no extras because the page fetches its own content.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        return intent;
    }

    private WebView mMsg;
    private AboutUsInfo mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        setTitle(R.string.about_us);
        // initView must run before getInfo so that mMsg is set by the time the asynchronous
        // response calls initData.
        initView();
        getInfo();
    }

    private void getInfo() {
        API.getAboutUsDetail(this, new SimpleResponseListener<AboutUsResponse>() {
            @Override
            public void onSuccess(AboutUsResponse response) {
                // The response can arrive after the user has left, and returning here keeps the
                // WebView from being filled for an activity that is closing.
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    // initData checks mData for null, so a success response with no module leaves
                    // the WebView empty.
                    mData = response.response.getModule();
                    initData();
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

    @SuppressLint("JavascriptInterface")
    private void initData() {
        if (mData != null) {
            WebSettings setting = mMsg.getSettings();
            setting.setJavaScriptEnabled(true);
            setting.setDefaultTextEncodingName("utf-8");
            // The name "imagelistner" must match window.imagelistner in the script injected by
            // addImageClickListner.
            mMsg.addJavascriptInterface(new MyJavascriptInterface(this), "imagelistner");
            mMsg.setWebViewClient(new MyWebViewClient());
            String content = mData.notice;
            // contains matches "embed" anywhere, but the attribute insertion below needs the
            // literal "<embed". If only the bare word appears, no attributes are added, but the
            // width and height rewrite and the embed-to-video rename still apply.
            if (content.contains("embed")) {

                String v = "controls controlsList='nofullscreen nodownload noremote footbar'";

                StringBuffer sbs = new StringBuffer(mData.notice);

                int e = mData.notice.indexOf("<embed");
                if (e >= 0) {
                    sbs.insert(e + "<embed".length(), " " + v);
                }

                String insertString = new String(sbs);

                // Example: for width="320", w is its start, w1 points just past the opening quote
                // and w2 just past the closing quote, so substring(w, w2) is width="320". Each
                // lookup takes the first match anywhere in the content.
                int w1 = insertString.indexOf("width=\"") + "width=\"".length();
                int h1 = insertString.indexOf("height=\"") + "height=\"".length();

                int w2 = insertString.indexOf("\"", w1) + 1;
                int h2 = insertString.indexOf("\"", h1) + 1;

                int w = insertString.indexOf("width=\"");
                int h = insertString.indexOf("height=\"");

                // When width=" is absent, w is -1, and these guards leave width null so the
                // replace below is skipped.
                String width = w >= 0 && w2 > w ? insertString.substring(w, w2) : null;
                String height = h >= 0 && h2 > h ? insertString.substring(h, h2) : null;

                String mSourceCode = width != null ? insertString.replace(width, "width=\"100%\"") : insertString;
                if (height != null) {
                    mSourceCode = mSourceCode.replace(height, "height=\"auto\"");
                }
                Log.e("lalala", mSourceCode.replace("embed", "video"));

                Log.e("lalala", insertString.replace("480", "100%").replace("400", "auto"));
                // Renaming every "embed" turns <embed into <video, so the inserted controls
                // attributes end up on a video element. The rename hits every occurrence of the
                // word, not only tag names.
                content = mSourceCode.replace("embed", "video");
            }
            mMsg.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    private void initView() {
        mMsg = (WebView) findViewById(R.id.tv_msg);
    }

    private void imgReset() {
        // Runs inside the already loaded page and gives each img a max width of 100% and auto
        // height, so it fits the WebView width.
        mMsg.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "var img = objs[i];       " +
                "img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
                "}" +
                "})()");
    }

    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
        mMsg.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "    objs[i].onclick=function()  " +
                "    {  " +
                "        window.imagelistner.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()");

    }

    public class MyJavascriptInterface {
        private Context context;

        public MyJavascriptInterface(Context context) {
            this.context = context;
        }

        // 提供给js用的图片点击之后跳转的方法
        @JavascriptInterface
        public void openImage(String img) {
            System.out.println(img);
            Intent intent = new Intent();
            // The tapped image's src URL goes to ShowWebImageActivity under the "image" extra.
            intent.putExtra("image", img);
            intent.setClass(context, ShowWebImageActivity.class);
            context.startActivity(intent);
            System.out.println(img);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Called from onPageFinished so the img elements exist before either script runs.
            imgReset();// 重置webview中img标签的图片大小
            addImageClickListner();
        }

        /**
         * 防止加载网页时调起系统浏览器
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Removes the bridge, then loads the link in this same WebView and returns true, so
            // navigation stays in the app instead of opening the system browser.
            view.removeJavascriptInterface("imagelistner");
            view.loadUrl(url);// 调用loadUrl方法为WebView加入链接
            return true;
        }

    }
}
