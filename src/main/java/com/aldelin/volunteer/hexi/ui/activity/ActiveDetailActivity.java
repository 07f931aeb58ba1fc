/*
 * Shows one activity record passed in as a serialized extra: its title, formatted creation time
 * and HTML body in a WebView. launch stores the record under KEY_ACTIVE and onCreate reads it
 * back. The body gets the same embed-to-video rewrite and image bridge as the about-us page. After
 * each page load, the client injects scripts that resize images and send taps to
 * ShowWebImageActivity.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.entity.MyActiveEntity;

import java.util.Date;

public class ActiveDetailActivity extends ActionBarActivity {
    private TextView tvTitle, tvTime;
    private WebView mMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_detail);

        // Null when the activity was started without a record under KEY_ACTIVE.
        MyActiveEntity active = (MyActiveEntity) getIntent().getSerializableExtra(KEY_ACTIVE);

        if (active == null) {
            // Returning here leaves the title, text views and WebView unset, and the activity
            // stays open showing the empty layout.
            toastIfResumed("详情不能为空");
            return;
        }

        setTitle("活动记录详情");

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTime = (TextView) findViewById(R.id.tv_time);
        mMsg = (WebView) findViewById(R.id.tv_msg);

        initData(active);
    }

    /**
     * Key shared by launch and onCreate for passing the record.
     */
    public static final String KEY_ACTIVE = "key_active";

    public static void launch(Context context, MyActiveEntity active) {
        // A null context or record makes launch a silent no-op, so no detail page opens.
        if (context == null || active == null) {
            return;
        }
        Intent intent = new Intent(context, ActiveDetailActivity.class);
        intent.putExtra(KEY_ACTIVE, active);
        context.startActivity(intent);
    }

    @SuppressLint("JavascriptInterface")
    private void initData(MyActiveEntity active) {
        if (active != null) {
            tvTitle.setText(active.title);
            tvTime.setText(TimeUtils.format(new Date(active.createDate)));

            WebSettings setting = mMsg.getSettings();
            setting.setJavaScriptEnabled(true);
            setting.setDefaultTextEncodingName("utf-8");
            // Must match the window.imagelistner name used by the script in addImageClickListner.
            mMsg.addJavascriptInterface(new MyJavascriptInterface(this), "imagelistner");
            mMsg.setWebViewClient(new MyWebViewClient());

            String content = active.context;
            if (content.contains("embed")) {

                String v = "controls controlsList='nofullscreen nodownload noremote footbar'";

                StringBuffer sbs = new StringBuffer(content);

                // The index is taken on content, which is the StringBuffer's text before the
                // insert, so e is a valid position in sbs.
                int e = content.indexOf("<embed");
                if (e >= 0) {
                    sbs.insert(e + "<embed".length(), " " + v);
                }

                String insertString = new String(sbs);

                // Example: in the rewritten text, width="320" gives w at the 'w', w1 just after
                // the opening quote and w2 just after the closing quote, so substring(w, w2) is
                // width="320", which becomes width="100%". Height is handled the same way and
                // becomes height="auto".
                int w1 = insertString.indexOf("width=\"") + "width=\"".length();
                int h1 = insertString.indexOf("height=\"") + "height=\"".length();

                int w2 = insertString.indexOf("\"", w1) + 1;
                int h2 = insertString.indexOf("\"", h1) + 1;

                int w = insertString.indexOf("width=\"");
                int h = insertString.indexOf("height=\"");

                String mSourceCode = insertString;
                // The span from w to w2 is the first width attribute anywhere in the content, and
                // replace swaps every identical occurrence of it.
                if (w >= 0) {
                    String width = insertString.substring(w, w2);
                    mSourceCode = mSourceCode.replace(width, "width=\"100%\"");
                }
                if (h >= 0) {
                    String height = insertString.substring(h, h2);
                    mSourceCode = mSourceCode.replace(height, "height=\"auto\"");
                }
                Log.e("lalala", mSourceCode.replace("embed", "video"));

                Log.e("lalala", insertString.replace("480", "100%").replace("400", "auto"));
                // Renaming "embed" everywhere turns the tag into a video tag that carries the
                // inserted controls attributes.
                content = mSourceCode.replace("embed", "video");
            }

            mMsg.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    private void imgReset() {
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
            // Passes the tapped image's src URL to ShowWebImageActivity under "image".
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
            // Runs after the page has finished loading, so the img elements exist for both
            // scripts.
            imgReset();
            // 重置webview中img标签的图片大小
            addImageClickListner();
        }

        /**
         * 设为true 防止加载网页时调起系统浏览器
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Removes the image bridge, loads the link in this WebView and returns true so the
            // system browser is not opened.
            view.removeJavascriptInterface("imagelistner");
            view.loadUrl(url);
            // 调用loadUrl方法为WebView加入链接
            return true;
        }

    }
}
