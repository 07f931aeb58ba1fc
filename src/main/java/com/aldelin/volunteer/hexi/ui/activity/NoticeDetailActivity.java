/*
 * Shows one notice or information item in a WebView. Callers start it with launch or getIntent,
 * which put the info type and id into the intent. onCreate reads both, sets the title for type 1
 * or 4, binds the views and fetches the item by id. An item marked deleted posts an
 * EventDeleteNotice and closes the screen. Otherwise initData shows the title, rewrites embed
 * markup into a full-width video tag, loads the HTML and adds one image view per attached image.
 * When the page finishes loading, injected scripts shrink wide images and send image taps to the
 * Java interface.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.aldelin.volunteer.hexi.api.entity.AttachFile;
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.response.InformationVoResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteNotice;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class NoticeDetailActivity extends ActionBarActivity {
	private int mInfoType;
	private long mNoticeId;

	private TextView mTitle;
	private WebView mMsg;
	private TextView mDate;
	private LinearLayout mPics;

	private InformationVo mData;

	public static void launch(Activity activity,int infoType, long id) {
		activity.startActivity(getIntent(activity,infoType, id));
	}

	public static Intent getIntent(Context context, int infoType, long id) {
		Intent i = new Intent(context, NoticeDetailActivity.class);
		// These extra keys must match the ones read in processIntent.
		i.putExtra("notice_infotype", infoType);
		i.putExtra("notice_id", id);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		processIntent(getIntent());
		// Any other info type keeps the activity's default title.
		if(mInfoType == 1){
			setTitle(R.string.notice_detail);
		}else if (mInfoType == 4){
			setTitle(R.string.module_propaganda);
		}
		initView();
		getInfo(mNoticeId);
	}

	private void processIntent(Intent intent) {
		// Both values fall back to -1 when the extra is missing, and getInfo treats an id of -1 as
		// a deleted item.
		mInfoType = intent.getIntExtra("notice_infotype", -1);
		mNoticeId = getIntent().getLongExtra("notice_id", -1);
	}

	/**
	 * mNoticeId is boxed into this Long; comparing it with -1 unboxes it, so the check compares
	 * numbers.
	 */
	private void getInfo(Long noticeId) {

		if (noticeId == -1) {
			ToastUtil.toast(this, "该信息已被删除！");
			finish();
		} else {
			API.getNoticesById(this, noticeId,
					new SimpleResponseListener<InformationVoResponse>() {
						@Override
						public void onSuccess(InformationVoResponse response) {
							if (!isFinishing()) {
								if (response.isSuccess()) {
									mData = response.response.getModule();
									// A delState of 1 tells listeners the type and id of the
									// deleted item before closing, so they can drop it.
									if (mData.information.delState == 1) {
										ToastUtil.toast(NoticeDetailActivity.this, R.string.info_deleted_remind);
										EventDeleteNotice event = new EventDeleteNotice();
										event.inforType = mData.information.infoType;
										event.noticeId = mData.information.id;
										EventBus.getDefault().post(event);
										NoticeDetailActivity.this.finish();
									} else{
										initData();
									}
								} else {
									toastIfResumed(response.getErrorMessage());
								}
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
	
	@SuppressLint("JavascriptInterface") private void initData() {
		if(mData != null) {
			mTitle.setText(mData.information.title);
			WebSettings setting = mMsg.getSettings();
			// JavaScript must be on for the scripts injected in onPageFinished to run.
			setting.setJavaScriptEnabled(true);
			setting.setDefaultTextEncodingName("utf-8");
			// The name "imagelistner" must match window.imagelistner in the injected click script.
			mMsg.addJavascriptInterface(new MyJavascriptInterface(NoticeDetailActivity.this), "imagelistner");
			mMsg.setWebViewClient(new MyWebViewClient());

			String str = mData.information.contentText;
			// The attribute text goes in right after "<embed", so "<embed src=x>" becomes "<embed
			// controls controlsList='…' src=x>".
			if(str.contains("embed")) {
				String append = "controls controlsList='nofullscreen nodownload noremote footbar'";
				StringBuffer sb = new StringBuffer(mData.information.contentText);
				int embed = str.indexOf("<embed");
				if (embed >= 0) {
					sb.insert(embed + "<embed".length(), " " + append);
				}

				String regex = new String(sb);
				// Each start index is moved past the opening quote and each end index past the
				// closing quote, so for width="480" at index 10, widthStart is 10, width is 17,
				// the quote is at 20 and width1 is 21, giving widthString width="480".
				int width = regex.indexOf("width=\"")+"width=\"".length();
				int height = regex.indexOf("height=\"")+"height=\"".length();
				int width1 = regex.indexOf("\"", width)+1;
				int height1 = regex.indexOf("\"", height)+1;
				int widthStart = regex.indexOf("width=\"");
				int heightStart = regex.indexOf("height=\"");
				String widthString = widthStart >= 0 ? regex.substring(widthStart, width1) : null;
				String heightString = heightStart >= 0 ? regex.substring(heightStart, height1) : null;
				// String.replace changes every copy of that exact attribute text, not only the
				// first one.
				String toWidthString = widthString != null ? regex.replace(widthString, "width=\"100%\"") : regex;
				String toHeightString = heightString != null ? toWidthString.replace(heightString, "height=\"auto\"") : toWidthString;

				Log.e("lalala",toHeightString.replace("embed","video"));

				Log.e("lalala",regex.replace("480","100%").replace("400","auto"));

				// Every "embed" in the text, including the closing tag, becomes "video".
				str = toHeightString.replace("embed","video");

			}

			// With a null base URL the HTML loads as data, and relative links in it have no base
			// to resolve against.
			mMsg.loadDataWithBaseURL(null,str,"text/html", "utf-8", null);

			// The date is formatted but then hidden, so the value never shows.
			mDate.setText(ServerTimeUtils.TIME_FORMAT.format(new Date(mData.information.publishDate)));
			mDate.setVisibility(View.GONE);

            // The image area is hidden when there is no image attachment flag or the attachment
            // list is null or empty.
            if(mData.hasImgAttach) {
				if(mData.imgAttachFiles != null && mData.imgAttachFiles.size() > 0) {
					for (AttachFile attach : mData.imgAttachFiles) {
						View view = LayoutInflater.from(this).inflate(R.layout.item_net_image, null);
						RemoteImageView image = (RemoteImageView) view.findViewById(R.id.image);
						// Backslashes in the stored path become forward slashes so the value can
						// be used as a URL.
						image.setImageUri(attach.physicsFullFileName.replace("\\", "/"));
						mPics.addView(view);
					}
				}else {
					mPics.setVisibility(View.GONE);
				}
			}else{
                mPics.setVisibility(View.GONE);
            }
		}
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		mMsg = (WebView) findViewById(R.id.tv_msg);
		mDate = (TextView) findViewById(R.id.tv_date);
		mPics = (LinearLayout) findViewById(R.id.ll_pics);
	}

	// 注入js函数监听
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几點，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
		mMsg.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  "
                + "{"
                + "    objs[i].onclick=function()  "
                + "    {  "
                + "        window.imagelistner.openImage(this.src);  "
                + "    }  " + "}" + "})()");
	}

	// js通信接口
	public class MyJavascriptInterface {

		private Context context;

		public MyJavascriptInterface(Context context) {
			// This is the activity, so openImage starts the viewer screen from it.
			this.context = context;
		}

		@JavascriptInterface
		public void openImage(String img) {
			System.out.println(img);
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
			System.out.println(img);
		}

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// 重置webview中img标签的图片大小
			super.onPageFinished(view, url);
			// Image sizes are reset before the tap handlers are attached.
			imgReset();
			// 注入js函数监听
			addImageClickListner();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The interface is removed before a clicked link loads in this same WebView; returning
			// true means the WebView does not load the URL a second time.
			view.removeJavascriptInterface("imagelistner");
			view.loadUrl(url);
			return true;
		}

	}

	/**
	 * Limits each img element to the page width and keeps its aspect ratio by setting the height
	 * to auto.
	 */
	private void imgReset() {
		mMsg.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName('img'); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "var img = objs[i];   "
				+ "    img.style.maxWidth = '100%'; img.style.height = 'auto';  "
				+ "}" + "})()");
	}

}
