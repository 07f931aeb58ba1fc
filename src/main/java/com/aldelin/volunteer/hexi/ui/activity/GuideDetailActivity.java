/*
 * Shows one service guide passed in through the launching Intent: its title, its HTML body in a
 * WebView, and a list of its attachments. onCreate reads the guide, then initView binds the views
 * and initData fills them, so initView has to run first. Tapping an attachment asks for storage
 * read and write permission. It then downloads the file through FileDownloaderDialog into a
 * guideFiles folder under the external cache directory and passes the finished file to openFile,
 * which starts a viewer. After each page load, MyWebViewClient runs a script that shrinks images
 * to the page width.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.aldelin.mobilelibrary.util.StorageUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.entity.ServiceGuideAttachFile;
import com.aldelin.volunteer.hexi.api.entity.ServiceGuideVo;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.FileDownloaderDialog;

import java.io.File;
import java.util.List;

import rx.functions.Action1;

public class GuideDetailActivity extends ActionBarActivity {

	private TextView date;
	private WebView msg;
	private TextView title;
	private ListView listView;
	/**
	 * Guide taken from the "data" extra. It stays null when that extra is missing, and initData
	 * then leaves every view unfilled.
	 */
	private ServiceGuideVo data;
	/**
	 * Created only when the guide has at least one attachment; the item click listener reads the
	 * tapped row back from it.
	 */
	private FileAdapter fileAdapter;
	private boolean isFirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidedetail);
		// finish() does not end this method, so setTitle, initView and initData below still run;
		// the null check in initData is what keeps a missing extra from being read.
		if (!getIntent().hasExtra("data")) {
			ToastUtil.newToast(this, "获取数据出错");
			finish();
		} else {
			data = (ServiceGuideVo) getIntent().getSerializableExtra("data");
		}
		setTitle("详情");
		initView();
		initData();
	}

	private void initData() {
		if (data != null) {
			title.setText(data.getServiceGuide().serviceTitle);

			WebSettings setting = msg.getSettings();
			// JavaScript must stay enabled because imgReset injects its image-resizing script
			// through a javascript: URL.
			setting.setJavaScriptEnabled(true);
			setting.setDefaultTextEncodingName("utf-8");
			msg.setWebViewClient(new MyWebViewClient());
			msg.loadDataWithBaseURL(null, data.getServiceGuide().textContent,
					"text/html", "utf-8", null);

			date.setText(ServerTimeUtils.TimeToDisplay(data.getServiceGuide().updateDate));
			// The formatted update date is written but the view is then hidden, so it is not
			// shown.
			date.setVisibility(View.GONE);
			// The files header and the list are made visible only in this branch; a null or empty
			// attachment list leaves them as the layout defines them.
			if (data.getAttachFiles() != null
					&& data.getAttachFiles().size() > 0) {
				findViewById(R.id.files).setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				fileAdapter = new FileAdapter(data.getAttachFiles());
				listView.setAdapter(fileAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						final ServiceGuideAttachFile item = fileAdapter
								.getItem(position);

						// Both permissions are requested together on every tap; RxPermissions
						// emits one Boolean that is true only when both are granted.
						RxPermissions
								.getInstance(GuideDetailActivity.this)
								.request(
										Manifest.permission.READ_EXTERNAL_STORAGE,
										Manifest.permission.WRITE_EXTERNAL_STORAGE)
								.subscribe(new Action1<Boolean>() {
									@Override
									public void call(Boolean granted) {
										if (granted) {
											// Backslashes in the server path become forward
											// slashes before download, so a\b\c.pdf is fetched as
											// a/b/c.pdf.
											new FileDownloaderDialog(
													GuideDetailActivity.this,
													item.fileActualUrl.replace(
															"\\", "/"),
													new File(
															StorageUtils
																	.getExternalCacheDir(GuideDetailActivity.this),
															"guideFiles")
															.getAbsolutePath(),
													true,
													new FileDownloaderDialog.FinishListener() {

														@Override
														public void finish(
																File file) {
															// Runs once the download dialog reports a finished
															// file, handing it to openFile.
															openFile(file);
														}
													}, false).show();
										} else {
											toastIfResumed("缺少读写文件的权限");
										}
									}
								});
					}
				});
			}
		}
	}
    private void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (file.exists() && file.isFile()) {
            if (isImage(file.getAbsolutePath())) {
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                Log.e("tag","openFile: ");
                startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                String type = dot >= 0 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase()) : null;
                intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
                // Wrapping in a chooser makes the user pick among the apps that accept this type
                // instead of the system choosing one.
                Intent returnIntent = Intent.createChooser(intent, "该文件不能被读写,请选择文件打开方式");
                startActivity(returnIntent);
            }
        } else {
            ToastUtil.newToast(this,"文件不在本地，请下载后查看");
        }
        isFirst = false;
    }


    /**
     * Case-insensitive suffix test: "/x/A.JPG" returns true, "/x/a.gif" returns false, and null
     * returns false.
     */
    public static boolean isImage(String path) {
        if(path == null)
            return false;
        String lcPath = path.toLowerCase();
        return lcPath.endsWith(".jpg") || lcPath.endsWith(".jpeg")
                || lcPath.endsWith(".png");
    }
	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		msg = (WebView) findViewById(R.id.tv_msg);
		date = (TextView) findViewById(R.id.tv_date);
		listView = (ListView) findViewById(R.id.list_view);
	}

	/**
	 * Keeps every link inside this WebView and resizes images each time a page finishes loading.
	 */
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

	// Scales images in the loaded content down to the page width
	private void imgReset() {
		// The script needs the loaded DOM, which is why onPageFinished calls it. It caps each img
		// at 100% of the width and sets height to auto so the aspect ratio is kept.
		msg.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName('img'); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "var img = objs[i];       "
				+ "img.style.maxWidth = '100%'; img.style.height = 'auto';  "
				+ "}" + "})()");
	}
	/**
	 * Lists attachment names for the guide; the item id is simply the row position.
	 */
	class FileAdapter extends BaseAdapter {

		List<ServiceGuideAttachFile> files;

		public FileAdapter(List<ServiceGuideAttachFile> files) {
			this.files = files;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public ServiceGuideAttachFile getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A row is inflated only when there is none to recycle; its TextView is cached in the
			// tag, so recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.layout_notice_file_item, null);
				viewHolder.file_name = (TextView) convertView
						.findViewById(R.id.file_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.file_name.setText(getItem(position).fileName);
			return convertView;
		}

		class ViewHolder {
			TextView file_name;
		}
	}
}
