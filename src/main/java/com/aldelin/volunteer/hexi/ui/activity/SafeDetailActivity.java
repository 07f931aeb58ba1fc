/*
 * Shows one safety-guide entry passed in as a serialized ServiceSafeVo under the "data" extra. The
 * title goes into a TextView and the HTML body into a WebView, whose client rescales images once
 * the page has loaded. If the entry has attachments, a list appears. Tapping a row asks for
 * storage permissions, downloads the file into an external cache folder, and hands it to another
 * app through an ACTION_VIEW intent.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.aldelin.volunteer.hexi.api.entity.ServiceSafeVo;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.FileDownloaderDialog;

import java.io.File;
import java.util.List;

import rx.functions.Action1;

public class SafeDetailActivity extends ActionBarActivity {

    private TextView title;
    private WebView msg;
    private TextView date;
    private ServiceSafeVo data;
    private ListView listView;
    private FileAdapter fileAdapter;

    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidedetail);
        // Without the extra, the screen toasts and calls finish(). onCreate still runs initView
        // and initData, so data stays null and initData skips all of its work.
        if (!getIntent().hasExtra("data")) {
            ToastUtil.newToast(this, "获取数据出错");
            finish();
        } else {
            data = (ServiceSafeVo) getIntent().getSerializableExtra("data");
        }
        setTitle("详情");
        initView();
        initData();
    }

    private void initData() {
        // Every step below depends on the passed entry, so a missing entry leaves the layout
        // empty.
        if (data != null) {
            title.setText(data.getServiceGuide().serviceTitle);
            WebSettings setting = msg.getSettings();
            setting.setJavaScriptEnabled(true);
            setting.setDefaultTextEncodingName("utf-8");
            String meta = "<html> \n<head> \n<style type=\"text/css\"> \nbody {font-size:15px;}\n</style> \n</head> \n<body><script type='text/javascript'>"
            + "window.onload = function(){\n"
            + "var myimg;var maxwidth = '%d';for(i=0;i <document.images.length;i++){myimg = document.images[i];if(myimg.width > maxwidth){myimg.width = maxwidth;}\n"
            + "}\n</script>%s</body></html>";
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            String.format(meta, width, data.getServiceGuide().textContent);
            // Sets the custom client before loading, so the page-finished callback that shrinks
            // images fires for this content.
            msg.setWebViewClient(new MyWebViewClient());
            // The body HTML is loaded with a null base URL, so relative links and image paths in
            // it have nothing to resolve against.
            msg.loadDataWithBaseURL(null, data.getServiceGuide().textContent, "text/html", "utf-8", null);

            date.setText(ServerTimeUtils.TimeToDisplay(data.getServiceGuide().updateDate));
            date.setVisibility(View.GONE);
            // The attachments header and list start hidden and are shown only when the attachment
            // list is non-null and has at least one item.
            if (data.getAttachFiles() != null && data.getAttachFiles().size() > 0) {
                findViewById(R.id.files).setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                fileAdapter = new FileAdapter(data.getAttachFiles());
                listView.setAdapter(fileAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final ServiceGuideAttachFile item = fileAdapter.getItem(position);
                        // Both storage permissions are requested together. RxPermissions emits
                        // true only when all requested permissions are granted, so denying either
                        // one leads to the toast branch.
                        RxPermissions.getInstance(SafeDetailActivity.this)
                                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        if (aBoolean) {
                                            // Backslashes in the server path are turned into
                                            // forward slashes before downloading. The download
                                            // goes into the "guideFiles" folder under the external
                                            // cache directory, and the finished file is passed to
                                            // openFile.
                                            new FileDownloaderDialog(SafeDetailActivity.this, item.fileActualUrl.replace("\\", "/"), new File(StorageUtils.getExternalCacheDir(SafeDetailActivity.this), "guideFiles").getAbsolutePath(), true,
                                                    new FileDownloaderDialog.FinishListener() {
                                                        @Override
                                                        public void finish(File file) {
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

    /**
     * Keeps navigation inside this WebView. shouldOverrideUrlLoading loads each tapped link here
     * and returns true, so no external browser is launched. onPageFinished runs imgReset after
     * each page load.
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

    private void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (file.exists() && file.isFile()) {
            if (isImage(file.getAbsolutePath())) {
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                String type = dot >= 0 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase()) : null;
                intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
                Intent it = Intent.createChooser(intent, "该文件不能被读写,请选择文件打开方式");
                startActivity(it);
            }
        } else {
            ToastUtil.newToast(this, "文件不在本地，请下载后查看");
        }
        isFirst = false;
    }

    /**
     * Case-insensitive suffix test for three extensions. "A.JPG" and "b.jpeg" count as images,
     * "c.gif" does not, and a null path returns false.
     */
    public static boolean isImage(String path) {
        boolean isImage = false;
        if (path != null) {
            String lowerPath = path.toLowerCase();
            if (lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg") || lowerPath.endsWith(".png")) {
                isImage = true;
            }
        }
        return isImage;
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        msg = (WebView) findViewById(R.id.tv_msg);
        date = (TextView) findViewById(R.id.tv_date);
        listView = (ListView) findViewById(R.id.list_view);
    }

    /**
     * Runs injected JavaScript that gives every img a max-width of 100% and auto height. Wide
     * images then shrink to the WebView's width and keep their aspect ratio.
     */
    private void imgReset() {
        msg.loadUrl("javascript:(function(){" +
        "var objs = document.getElementsByTagName('img'); " +
        "for(var i=0;i<objs.length;i++)  " +
        "{" +
        "var img = objs[i];       " +
        "img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
        "}" +
        "})()");
    }

    /**
     * Backs the attachment list with the entry's own list, without copying it. The item id is just
     * the row position, and each row shows only the file name.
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

        /**
         * Recycles rows through a ViewHolder stored in the view tag, so findViewById runs only
         * when a new row is inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.layout_notice_file_item, null);
                viewHolder.file_name = (TextView) convertView.findViewById(R.id.file_name);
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
