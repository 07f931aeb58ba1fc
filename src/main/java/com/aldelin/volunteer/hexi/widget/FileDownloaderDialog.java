/*
 * Shows a progress dialog while a file is fetched from a URL into a save directory, then hands the
 * finished file to a caller-supplied listener or opens the package installer for it. The
 * constructor builds the dialog and registers a connectivity broadcast receiver straight away.
 * show() then starts the download through FileDownloader and displays the dialog, and the download
 * task updates the view through the listener callbacks. A pause or error reveals a "go on" button
 * that restarts the same task. The action button either installs a finished file or stops an
 * unfinished download. Dismissing the dialog, by any route, unregisters the receiver.
 */
package com.aldelin.volunteer.hexi.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelin.mobilelibrary.http.DownloadError;
import com.aldelin.mobilelibrary.http.FileDownloadTask;
import com.aldelin.mobilelibrary.http.FileDownloader;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.dialog.AldelinAlertDialog;
import com.aldelin.volunteer.hexi.receiver.NetBroadcastReceiver;

import java.io.File;

public class FileDownloaderDialog implements FileDownloadTask.DownloadListener, View.OnClickListener,
        NetBroadcastReceiver.NetEvevt {
    /**
     * Replaces the built-in install step; it is called with the downloaded file only when that
     * file exists on disk.
     */
    public static interface FinishListener {
        public void finish(File file);
    }

    private String mUrl;
    private String mSavePath;
    private Context mContext;
    private TextView mProgressText;
    private ProgressBar mProgressBar;
    private Dialog mDialog;
    private Button mActionButton;
    private Button mGoOnButton;
    /**
     * Set only in onComplete; a non-null value marks a finished download, which is how the action
     * button chooses between installing and cancelling.
     */
    private File mDownloadFile;
    /**
     * Assigned in show(); onClick dereferences it, so show() must run before either button can be
     * handled.
     */
    private FileDownloadTask mFileDownloadTask;
    private boolean cancelable;
    private FinishListener finishListener;
    /**
     * Static reference to the most recently constructed instance; each constructor overwrites it.
     */
    public static NetBroadcastReceiver.NetEvevt evevt;
    private NetBroadcastReceiver netBroadcastReceiver;
    private boolean isHidePercentText;


    public FileDownloaderDialog(Context context, String url, String savePath) {
        // Short form: the dialog cannot be closed with back, there is no finish listener, and the
        // percent text is hidden.
        this(context, url, savePath, false, null, true);
    }

    /**
     * 文件下载对话框，包含下载进度显示
     *
     * @param context           上下文
     * @param url               文件url
     * @param savePath          保存目录
     * @param cancelable        是否可以通过后退关闭
     * @param finishListener    完成时自定义处理方式
     * @param isHidePercentText 是否隐藏进度文字
     */
    public FileDownloaderDialog(Context context, String url, String savePath,
                                boolean cancelable, FinishListener finishListener, boolean isHidePercentText) {
        this.mUrl = url;
        this.mSavePath = savePath;
        this.mContext = context;
        evevt = this;
        // Both flags must be set before createDialog below, which reads them while building the
        // view and the builder; finishListener is only read later, so it can follow.
        this.isHidePercentText = isHidePercentText;
        this.cancelable = cancelable;
        createDialog(context);
        this.finishListener = finishListener;
    }


    private void createDialog(Context context) {
        View layout = LayoutInflater.from(context).inflate(
                R.layout.dialog_download_progress, null);
        mProgressBar = (ProgressBar) layout.findViewById(R.id.download_progress);
        mProgressText = (TextView) layout.findViewById(R.id.download_progress_text);
        mActionButton = (Button) layout.findViewById(R.id.download_action_button);
        mGoOnButton = (Button) layout.findViewById(R.id.download_action_button_go_on);
        mActionButton.setOnClickListener(this);
        mGoOnButton.setOnClickListener(this);


        // With the text hidden, onUpdateProgress still writes to the view, but only the bar is
        // visible.
        if (isHidePercentText) {
            mProgressText.setVisibility(View.GONE);
        }
        com.aldelin.volunteer.hexi.dialog.AldelinAlertDialog.Builder builder = new AldelinAlertDialog.Builder(context);
        builder.setTitle(R.string.update_on_running);
        builder.setView(layout);
        builder.setCancelable(cancelable);
        mDialog = builder.create();
        // Runs on every dismissal, whether it comes from a button, from onComplete or from back
        // when cancelable. unregisterReceiver throws IllegalArgumentException for a receiver that
        // is not registered, so a second dismissal only logs.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (netBroadcastReceiver != null) {
                    try {
                        mContext.unregisterReceiver(netBroadcastReceiver);
                    } catch (IllegalArgumentException e) {
                        Log.e("tag", e.getMessage());
                    }
                }
            }
        });

        //网络监听重新下载
        netBroadcastReceiver = new NetBroadcastReceiver();
        // Registered during construction rather than in show(), so the receiver stays live until
        // the dialog is dismissed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(netBroadcastReceiver, filter);

    }

    public void show() {
        // The returned task is kept so the cancel and go-on buttons can stop or restart the same
        // download.
        mFileDownloadTask = FileDownloader.download(mUrl, mSavePath, this);
        mDialog.show();
    }

    @Override
    public void onStart(String fileUrl) {
        mDialog.setTitle(R.string.update_on_running);
    }

    @Override
    public void onUpdateProgress(long downloadedSize, long totalSize,
                                 int percent) {
        // The bar gets the raw percent, while the text is clamped: 103 shows as "100%". The text
        // is reset to the label before the number is appended, so repeated updates do not pile up.
        mProgressBar.setProgress(percent);
        mProgressText.setText(R.string.update_downloaded);
        int smartPercent = percent > 100 ? 100 : percent;
        mProgressText.append(smartPercent + "%");
    }

    @Override
    public void onPause(String fileUrl, long downloadedSize, long totalSize) {
        // A pause is shown the same way as an error: failure title plus the go-on button.
        mDialog.setTitle(R.string.download_failed);
        mGoOnButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onComplete(File file, FileDownloadTask.FileFrom from) {
        // Stored before installAPK, which reads this field instead of the parameter.
        mDownloadFile = file;
        mDialog.setTitle(R.string.update_complete);
        mActionButton.setText(R.string.download_setup);
        installAPK();
        // Dismissing unregisters the connectivity receiver, through the dismiss listener.
        mDialog.dismiss();
    }

    @Override
    public void onCompleteInThread(File file, FileDownloadTask.FileFrom from) throws Throwable {

    }

    @Override
    public void onError(DownloadError error) {
        mDialog.setTitle(R.string.download_failed);
        mGoOnButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_action_button:
                // Dialog still showing: a finished file is installed, otherwise the running
                // download is stopped; either way the dialog is then closed.
                if (mDialog != null && mDialog.isShowing()) {
                    // 已下载完成
                    if (mDownloadFile != null) {
                        installAPK();
                    } else {
                        // 下载没有完成取消下载
                        mFileDownloadTask.stopDownload();
                    }
                    mDialog.dismiss();
                }
                break;
            case R.id.download_action_button_go_on:
                // Restarts the existing task and hides the button until the next pause or error
                // shows it again.
                mFileDownloadTask.startDownload();
                v.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing unless the file exists. A finish listener fully replaces the install intent.
     * Otherwise an ACTION_VIEW intent with the APK MIME type is sent, and NEW_TASK lets it start
     * from a context that is not an Activity.
     */
    private void installAPK() {
        if (mDownloadFile != null && mDownloadFile.exists()) {
            if (finishListener != null) {
                finishListener.finish(mDownloadFile);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", mDownloadFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(mDownloadFile);
                }

                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                mDialog.getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onNetChange(int netMobile) {
    }
}
