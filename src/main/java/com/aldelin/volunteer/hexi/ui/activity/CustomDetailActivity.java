/*
 * Fetches one custom content item by the id carried in the launching intent, then shows its title
 * and HTML body in a WebView. onCreate reads the id, binds the views and requests the item. On
 * success, initData rewrites embed elements into video tags and loads the HTML. When the page
 * finishes loading, MyWebViewClient injects scripts that fit images to the view width and send
 * image taps through MyJavascriptInterface to ShowWebImageActivity.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.Custom;
import com.aldelin.volunteer.hexi.api.response.CustomResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;

import java.util.Date;

/**
 * 自定义的详情（应对H5）
 */
public class CustomDetailActivity extends ActionBarActivity {
    private long mNoticeId;
    private TextView mTitle,mDate;
    private WebView mMsg;

    private Custom mData;
    private LinearLayout mPics;

    /**
     * Opening the screen through launch or getIntent puts the id under the extra key that onCreate
     * reads.
     */
    public static void launch(Activity activity, long id) {
        activity.startActivity(getIntent(activity, id));
    }

    public static Intent getIntent(Context context, long id) {
        Intent i = new Intent(context, CustomDetailActivity.class);
        i.putExtra("notice_id", id);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_detail);
        processIntent(getIntent());
        setTitle("自定义内容");
        initView();
        getInfo(mNoticeId);
    }

    private void processIntent(Intent intent) {
        // A missing extra yields -1, which getInfo treats as a deleted item, so the screen closes.
        mNoticeId = getIntent().getLongExtra("notice_id", -1);
    }

    private void getInfo(Long noticeId) {
        if (noticeId == -1) {
            ToastUtil.toast(this, "该信息已被删除！");
            finish();
        } else {
            API.getCustom(this, noticeId, new SimpleResponseListener<CustomResponse>() {
                @Override
                public void onSuccess(CustomResponse response) {
                    // The reply can arrive after the user has left; returning here keeps it from
                    // filling the views of a finishing activity.
                    if (isFinishing()) {
                        return;
                    }
                    if (response.isSuccess()) {
                        // mData must be set before initData, which reads only this field.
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
    }

    @SuppressLint("JavascriptInterface")
	private void initData() {
        // Does nothing when the response carried no item, so the views stay empty.
        if (mData != null) {
            mTitle.setText(mData.title);
            WebSettings setting = mMsg.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setDefaultTextEncodingName("utf-8");
			// The bridge is registered under imagelistner before any HTML loads, so the click
			// script injected later can call window.imagelistner.openImage.
			mMsg.addJavascriptInterface(new MyJavascriptInterface(this),"imagelistner");
			mMsg.setWebViewClient(new MyWebViewClient());
            mDate.setText(ServerTimeUtils.TIME_FORMAT.format(new Date(mData.publishDate)));
            // The date is formatted and then hidden, and so is the picture row, so only the title
            // and body show.
            mDate.setVisibility(View.GONE);
            mPics.setVisibility(View.GONE);

			String str = mData.contentText;
			// 将 embed 转为可控的 video 标签，并让宽度自适应
			if (str.contains("embed")){
				String append = "controls controlsList='nofullscreen nodownload noremote footbar'";
				StringBuffer sb = new StringBuffer(str);
				int embed = str.indexOf("<embed");
				if (embed >= 0) {
					sb.insert(embed + "<embed".length(), " " + append);
				}
				String ss = new String(sb);
				// Only the first width=" and height=" attributes are located. a and b point at the
				// first character of each value, c and d just past its closing quote, and e and f
				// at the attribute start. For <embed width="640" height="360">, sm becomes
				// width="640" and sn becomes height="360".
				int a = ss.indexOf("width=\"")+7;
				int b = ss.indexOf("height=\"")+8;
				int c = ss.indexOf("\"",a)+1;
				int d = ss.indexOf("\"",b)+1;
				int e = ss.indexOf("width=\"");
				int f = ss.indexOf("height=\"");

				String sm = e >= 0 ? ss.substring(e,c) : null;
				String sn = f >= 0 ? ss.substring(f,d) : null;
				// String.replace swaps every copy of that exact attribute text, so other elements
				// with the same size change too; when an attribute is absent, the text is left as
				// it was.
				String qq = sm != null ? ss.replace(sm, "width=\"100%\"") : ss;
				String pp = sn != null ? qq.replace(sn, "height=\"auto\"") : qq;
				Log.e("lalala", pp.replace("embed","video"));
				Log.e("lalala", ss.replace("480","100%").replace("400","auto"));
				// Every occurrence of embed becomes video, including the closing tag and any in
				// plain text.
				str = pp.replace("embed","video");
			}
			// With a null base URL the string loads as a page with no origin, so relative links
			// and image paths do not resolve.
			mMsg.loadDataWithBaseURL(null, str,
					"text/html", "utf-8", null);
        }
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        mMsg = (WebView) findViewById(R.id.tv_msg);
        mDate = (TextView) findViewById(R.id.tv_date);
        mPics = (LinearLayout) findViewById(R.id.ll_pics);
    }
    private class MyWebViewClient extends WebViewClient {
			/**
			* 在点击请求的是链接是才会调用，重写此方法返回true表明点击网页里面的链接还是
			* 在当前的WebView里跳转，不跳到浏览器。
			*/
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The new page also fires onPageFinished, so the image scripts run again on it.
				view.loadUrl(url);
				return true;
			}
			/**
			* 在页面加载结束时调用。
			*/
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Both scripts work on the img elements already in the page when loading ends, so
				// images added later get neither the size rule nor the click handler.
				imgReset(); // 重置webview中img的大小
				addImageClickListner();// 设置js监听
			}
    }
	// js通信接口
	public class MyJavascriptInterface {

		/**
		 * The Activity passed in from initData, used to start the image viewer.
		 */
		private Context context;

		public MyJavascriptInterface(Context context) {
			this.context = context;
		}
		/**
		* 图片点击的回调方法，点击后打开图片查看页面。
		* @param img 被点击的图片的路径。
		*/
		@JavascriptInterface
		public void openImage(String img) {
			System.out.println(img);
			// The tapped image's src from the page script is passed on unchanged under the extra
			// key image.
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context,ShowWebImageActivity.class);
			context.startActivity(intent);
			System.out.println(img);
		}

	}

	// 对图片进行重置大小，最大宽度不超过屏幕宽度，高度自动缩放
	private void imgReset() {
		// The javascript: URL runs the function in the current page without navigating away.
		mMsg.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName('img'); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "var img = objs[i];   "
				+ "    img.style.maxWidth = '100%'; img.style.height = 'auto';  "
				+ "}" + "})()");
	}
	// 监听
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，在发生点击事件时触发openImage回调
		mMsg.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "        window.imagelistner.openImage(this.src);  "
				+ "    }  " + "}" + "})()");
	}
}
