/*
 * Collects a story post: text, a type picked from a server dictionary, a location returned by
 * another screen, an optional theme, up to six photos or videos and one audio recording, then
 * sends it with API.addStory. publishClue checks the inputs and either uploads at once or first
 * compresses the attachments on a worker thread, which hands the results to upload. mRequestTime
 * acts as a request token: each request captures it, and a newer request or a cancelled loading
 * dialog changes it, so stale work and callbacks are dropped. Draft state survives recreation
 * through onSaveInstanceState and processIntent. A Handler loop keeps the playback time and
 * progress bar of the recording current while the screen is resumed.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StorageUtils;
import com.aldelin.mobilelibrary.widget.LoadingDialog;
import com.aldelin.photopicker.Photo;
import com.aldelin.photopicker.PhotoGridActivity;
import com.aldelin.photopicker.PhotoPreviewActivity;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.DomainEntity;
import com.aldelin.volunteer.hexi.api.entity.Gps;
import com.aldelin.volunteer.hexi.api.entity.ThemeLabel;
import com.aldelin.volunteer.hexi.api.entity.UploadAttach;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.DomainEntityResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventChangeThemePage;
import com.aldelin.volunteer.hexi.eventbus.EventStoryAdded;
import com.aldelin.volunteer.hexi.media.AudioRecordView;
import com.aldelin.volunteer.hexi.media.SoundPlayer;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.CompressAttach;
import com.aldelin.volunteer.hexi.util.IMEUtils;
import com.aldelin.volunteer.hexi.util.Logger;
import com.aldelin.volunteer.hexi.util.PositionUtil;
import com.aldelin.volunteer.hexi.util.RegexUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.util.VideoRecordActivity;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;
import com.aldelin.volunteer.hexi.widget.AutoGridLayoutManager;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the click listener for the record, location, type and popup-menu views, as the
 * completion and failure listener passed to SoundPlayer.playSound, and as the text watcher of the
 * content field.
 */
public class AddStoryActivity extends ActionBarActivity
        implements View.OnClickListener, MediaPlayer.OnCompletionListener, SoundPlayer.OnFailListener,
        TextWatcher {
    /**
     * Bundle keys written in onSaveInstanceState and read back in processIntent;
     * KEY_TARGET_THEME_ID is also the intent extra that launch sets.
     */
    private static final String KEY_CHOOSE_THEME_ID = "theme_id";
    private static final String KEY_TARGET_THEME_ID = "target_theme_id";
    private static final String KEY_PHOTO_LIST = "photo_list";
    private static final String KEY_RECORD_FILE = "record_file";
    private static final String KEY_RECORD_MILLIS = "record_millis";
    private static final String KEY_LOCATION_ADDRESS = "location_address";
    private static final String KEY_LOCATION_LON = "location_lon";
    private static final String KEY_LOCATION_LAT = "location_lat";
    private static final String KEY_LOCATION_DEPARTMENT_NO = "location_department_no";
    private static final String KEY_LOCATION_ORG_NAME = "location_org_name";
    private static final String KEY_EDIT_CONTENT = "edit_content";
    /**
     * Public, unlike the other keys; in the code shown it only keys the saved theme list.
     */
    public static final String KEY_THEME_LIST = "theme_list";
    private static final int MAX_ATTACH = 6;
    /**
     * 5 MiB, which is 5,242,880 bytes. It caps the file length of a single recording and also the
     * summed size of all compressed attachments in upload.
     */
    private static final int MAX_ATTACH_SIZE = 5 * 1024 * 1024;
    private View mPublishView;
    private LoadingDialog mLoadingDialog;
    /**
     * Theme currently chosen; 0 matches mEmptyTheme and means no theme.
     */
    private long mChooseThemeId;
    /**
     * Theme requested through launch. It is applied once, when a location result brings a theme
     * list, and then reset to 0.
     */
    private long mTargetThemeId;
    private EditText mContent;
    private TextView mLocationView;
    /**
     * Becomes true on the first edit of the content field and is carried across recreation.
     */
    private boolean mEditContent;
    private TextView mClueType;
    private RecyclerView mThemeView;
    /**
     * Themes from the last location result, with mEmptyTheme at index 0 whenever the result had
     * any themes.
     */
    private ArrayList<ThemeLabel> mThemeList;
    /**
     * Local paths of picked photos and recorded videos, in order of addition; a path ending in
     * ".mp4" is treated as a video.
     */
    private ArrayList<String> mAttachList;
    private View mRecordSource;
    private AudioRecordView mRecordView;
    private RecyclerView mAttachView;
    private File mRecorderFile;
    /**
     * Holds the length value reported by the recorder callback; getTimeString scales it by the
     * playback percentage.
     */
    private int mRecorderMillis;
    private String mLocationAddress;
    private String mLocationOrgName;
    private String mLocationDepartmentNo;
    private double mLocationLon;
    private double mLocationLat;
    private ThemeAdapter mThemeAdapter;
    private AttachAdapter mAttachAdapter;
    private ThemeLabel mEmptyTheme;
    private TextView mRecordTime;
    private ProgressBar mRecordProgressBar;
    /**
     * True while the recording plays; it selects the 250 ms refresh rate of mProgressChecker.
     */
    private boolean mPlayerRunning;
    /**
     * Request token. A value captured before async work must still equal this field for the result
     * to be used; showDialog's cancel listener sets it to 0.
     */
    private long mRequestTime;
    /**
     * Created lazily and reused by onTitleClick.
     */
    private PopupWindow mPublicWindow;

    /**
     * Only a positive theme id is put in the intent; otherwise the extra is absent and
     * processIntent reads 0.
     */
    public static void launch(Activity activity, long themeId) {
        Intent i = new Intent(activity, AddStoryActivity.class);
        if (themeId > 0) {
            i.putExtra(KEY_TARGET_THEME_ID, themeId);
        }
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_story);
        setTitle(R.string.story);
        // Must run before the adapters are built, because it guarantees mThemeList and mAttachList
        // are non-null lists that the adapters read.
        processIntent(getIntent(), savedInstanceState);
        initEmptyTheme();
        initActionBar();
        initRecordView();

        mThemeView = (RecyclerView) findViewById(R.id.recyclerviwe_theme);
        mThemeAdapter = new ThemeAdapter();
        // Themes are laid out in four columns and attachments in three; the attachment cell height
        // set in AttachAdapter also assumes three columns.
        mThemeView.setLayoutManager(new AutoGridLayoutManager(this, 4));
        mThemeView.setAdapter(mThemeAdapter);

        mAttachView = (RecyclerView) findViewById(R.id.recyclerviwe_attach);
        mAttachAdapter = new AttachAdapter();
        mAttachView.setLayoutManager(new AutoGridLayoutManager(this, 3));
        mAttachView.setAdapter(mAttachAdapter);

        mContent = (EditText) findViewById(R.id.content);
        mLocationView = (TextView) findViewById(R.id.choose_location);
        mClueType = (TextView) findViewById(R.id.clue_type);
        mLocationView.setOnClickListener(this);
        mClueType.setOnClickListener(this);
        // Re-applies the restored choice. On a fresh start the theme list is empty, so the choice
        // is reset to 0.
        setThemeById(mChooseThemeId);
        mContent.addTextChangedListener(this);
        videoBtn = (ImageView) findViewById(R.id.video);
        // Builds a timestamped .mp4 path in the recording cache directory, creates the file, and
        // passes its path to VideoRecordActivity under request code 3.
        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddStoryActivity.this, VideoRecordActivity.class);
                try {
                    String path =
                            StorageUtils.getDiskCachePath("linkage/temp/recording", App.getApplication())
                                    .getAbsolutePath();
                    // The name comes from the current time in yyyy-MM-dd_HH-mm-ss form.
                    // creatNewFileInSdcard may return null or throw, and both outcomes leave
                    // mCameraStorage null.
                    mCameraStorage = creatNewFileInSdcard(path + "/" + new SimpleDateFormat(
                            "yyyy-MM-dd_HH-mm-ss").format(
                            new Date(System.currentTimeMillis())) + ".mp4");
                } catch (IOException e) {
                    e.printStackTrace();
                    mCameraStorage = null;
                }
                // Without a file, because creating the path threw or returned null, no recording
                // is started.
                if (mCameraStorage == null) {
                    return;
                }
                // The result for request code 3 reads the path back from the returned "videoPath"
                // extra, not from mCameraStorage.
                intent.putExtra("videoPath", mCameraStorage.getAbsolutePath());
                startActivityForResult(intent, 3);
            }
        });
    }

    /**
     * Restores the draft from saved state when there is one. Otherwise it reads only the target
     * theme from the intent.
     */
    private void processIntent(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mChooseThemeId = savedInstanceState.getLong(KEY_CHOOSE_THEME_ID, 0);
            mTargetThemeId = savedInstanceState.getLong(KEY_TARGET_THEME_ID, 0);
            mThemeList = savedInstanceState.getParcelableArrayList(KEY_THEME_LIST);
            mAttachList = (ArrayList<String>) savedInstanceState.getSerializable(KEY_PHOTO_LIST);
            mRecorderFile = (File) savedInstanceState.getSerializable(KEY_RECORD_FILE);
            mRecorderMillis = savedInstanceState.getInt(KEY_RECORD_MILLIS);
            // The location fields are read only when an address was saved, which mirrors the
            // condition in onSaveInstanceState.
            if (savedInstanceState.containsKey(KEY_LOCATION_ADDRESS)) {
                mLocationAddress = savedInstanceState.getString(KEY_LOCATION_ADDRESS);
                mLocationLon = savedInstanceState.getDouble(KEY_LOCATION_LON, 0);
                mLocationLat = savedInstanceState.getDouble(KEY_LOCATION_LAT, 0);
                mLocationDepartmentNo = savedInstanceState.getString(KEY_LOCATION_DEPARTMENT_NO);
                mLocationOrgName = savedInstanceState.getString(KEY_LOCATION_ORG_NAME);
            }
            mEditContent = savedInstanceState.getBoolean(KEY_EDIT_CONTENT);
        } else {
            mTargetThemeId = intent.getLongExtra(KEY_TARGET_THEME_ID, 0);
        }
        // A missing list, either from a first launch or from a save that omitted an empty list,
        // becomes an empty list so later code can skip null checks.
        if (mThemeList == null) {
            mThemeList = new ArrayList<>();
        }
        if (mAttachList == null) {
            mAttachList = new ArrayList<>();
        }
    }

    /**
     * Replaces the left icon with a cancel label and adds the publish button. Its view is kept in
     * mPublishView, whose selected state updateRightButton toggles, so this must run before any
     * updateRightButton call.
     */
    private void initActionBar() {
        mActionBarHost.getLeftBtn().findViewById(R.id.left_icon).setVisibility(View.GONE);
        mActionBarHost.setLeftText(getString(R.string.cancel));
        ActionBarHost.RightButton rightButton = new ActionBarHost.RightButton(getString(R.string.publish), 0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        publishClue();
                    }
                });
        mPublishView = mActionBarHost.addRightButton(rightButton);
    }

    /**
     * Placeholder theme shown first in the theme grid. Its id of 0 equals the "no theme" value of
     * mChooseThemeId, so picking it clears the choice, and its description serves as the default
     * content hint.
     */
    private void initEmptyTheme() {
        mEmptyTheme = new ThemeLabel();
        mEmptyTheme.id = 0;
        mEmptyTheme.isHot = -1;
        mEmptyTheme.name = getString(R.string.theme_empty);
        mEmptyTheme.description = getString(R.string.clue_input_content_hint);
    }

    /**
     * Wires the recorder and the playback controls. The recorder callback shows an error message
     * if there is one. Otherwise it accepts only a non-zero length with a non-empty path to an
     * existing file. A file over MAX_ATTACH_SIZE is deleted. An accepted file becomes the single
     * recording, and attachChange then swaps the recorder for the playback controls.
     */
    private void initRecordView() {
        mRecordSource = findViewById(R.id.record_source);
        mRecordTime = (TextView) findViewById(R.id.record_time);
        mRecordProgressBar = ((ProgressBar) findViewById(R.id.record_progressbar));
        mRecordView = (AudioRecordView) findViewById(R.id.record);
        mRecordSource.setOnClickListener(this);
        mRecordView.setOnClickListener(this);
        findViewById(R.id.record_delete).setOnClickListener(this);
        mRecordView
                .setonAudioFinishRecorderListener(new AudioRecordView.onAudioFinishRecorderListener() {
                    @Override
                    public void onRecorderFinish(long seconds, String filepath, String err_msg) {
                        if (!TextUtils.isEmpty(err_msg)) {
                            toastIfResumed(err_msg);
                        } else if (seconds != 0 && !TextUtils.isEmpty(filepath)) {
                            File file = new File(filepath);
                            if (file.exists()) {
                                if (file.length() > MAX_ATTACH_SIZE) {
                                    toastIfResumed(R.string.errcode_attach_record_overflowwer);
                                    file.delete();
                                } else {
                                    mRecorderFile = file;
                                    mRecorderMillis = (int) seconds;
                                    attachChange();
                                }
                            } else {
                                toastIfResumed(R.string.errcode_attach_record_noexists);
                            }
                        }
                    }
                });
    }


    /**
     * Shows a full-screen translucent menu under the top bar, built on first use and reused
     * afterwards. A touch outside dismisses it, and the interceptor returns false so the touch is
     * still handled normally.
     */
    private void onTitleClick() {
        if (mPublicWindow == null) {
            mPublicWindow = new PopupWindow(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_menu_bottom_publish, null);
            view.setOnClickListener(this);
            view.findViewById(R.id.add_clue).setOnClickListener(this);
            view.findViewById(R.id.add_topic).setOnClickListener(this);
            view.findViewById(R.id.cancel).setOnClickListener(this);
            mPublicWindow.setContentView(view);
            mPublicWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPublicWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mPublicWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent)));
            mPublicWindow.setOutsideTouchable(true);
            mPublicWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        mPublicWindow.dismiss();
                    }
                    return false;
                }
            });

        }
        mPublicWindow.showAsDropDown(mActionBarHost.getTopBar());
    }

    /**
     * Checks inputs in a fixed order: content, location, type, login, then network. The first
     * failure shows a toast and stops. With no attachments and no recording it uploads directly
     * with a null attachment list; otherwise it compresses first. Blank space before line breaks
     * is removed from the content either way.
     */
    private void publishClue() {
        final String content = mContent.getText().toString().trim();
        String type = mClueType.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toastIfResumed(R.string.content_empty);
        } else if (TextUtils.isEmpty(mLocationAddress)) {
            toastIfResumed(R.string.choose_location_empty);
        } else if (TextUtils.isEmpty(type)) {
            toastIfResumed(R.string.choose_story_type);
        } else if (user.checkLogin(this)) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                toastIfResumed(R.string.errcode_network_unavailable);
            } else {
                // Theme and department are captured now, so a later change on screen does not
                // alter the request already in progress.
                final long themeId = mChooseThemeId;
                final String departmentNo = mLocationDepartmentNo;
                if (CollectionUtils.isEmpty(mAttachList) && mRecorderFile == null) {
                    upload(RegexUtils.removeBlankBeforeEnter(content), themeId, type, departmentNo, null);
                } else {
                    compressAttachAndUpload(RegexUtils.removeBlankBeforeEnter(content), themeId, type,
                            departmentNo);
                }
            }
        }
    }

    /**
     * Shows the loading dialog, takes a new request token and snapshots mAttachList so the worker
     * thread never iterates the live list. The recording is compressed first, which places it at
     * index 0 of the upload list, ahead of the photos and videos in their original order.
     */
    private void compressAttachAndUpload(final String content,
                                         final long themeId,
                                         final String type,
                                         final String departmentNo) {
        showDialog();
        mRequestTime = System.currentTimeMillis();
        final long requestTIme = mRequestTime;
        final ArrayList<UploadAttach> mUploadList = new ArrayList<>();
        final ArrayList<String> mPathList = new ArrayList<>();
        mPathList.addAll(mAttachList);
        new Thread() {
            public void run() {
                if (mRecorderFile != null) {
                    mUploadList.add(CompressAttach.compressToRecordAttach(mRecorderFile));
                }
                for (String path : mPathList) {
                    // skip the remaining work once the request was cancelled or replaced
                    if (!isFinishing() && requestTIme == mRequestTime) {
                        if (path.endsWith(".mp4")) {
                            // Entries may be null when compression fails; upload checks for this
                            // before sending.
                            mUploadList.add(CompressAttach.compressToVideoAttach(path));
                        } else {
                            mUploadList.add(CompressAttach.compressToUploadAttach(path));
                        }
                    }
                }
                for (UploadAttach attach : mUploadList) {
                    Logger.e("CJH", attach.fileName + ":" + attach.size);
                }
                // Results are handed to upload through App.getApplication().post only if the
                // activity is still active and this request is still current.
                if (!isFinishing() && requestTIme == mRequestTime) {
                    App.getApplication().post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            upload(content, themeId, type, departmentNo, mUploadList);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * With attachments, any null entry aborts with a toast that names its position, and a total
     * over MAX_ATTACH_SIZE also aborts. For example, three attachments of 2 MiB each add up to 6
     * MiB and are rejected.
     */
    private void upload(final String content, final long themeId, String type,
                        final String departmentNo, ArrayList<UploadAttach> attach) {
        if (attach != null) {
            long totalSize = 0;
            for (int i = 0; i < attach.size(); i++) {
                // When a recording exists it occupies index 0, so a photo at index i is reported
                // as i. Without a recording it is reported as i + 1. For example, a failed second
                // photo with no recording has i = 1 and is shown as 2.
                if (attach.get(i) == null) {
                    if (mRecorderFile == null) {
                        toastIfResumed(getString(R.string.errcode_compress_image, i + 1));
                    } else {
                        toastIfResumed(getString(R.string.errcode_compress_image, i));
                    }
                    return;
                }
                totalSize += attach.get(i).size;
            }
            if (totalSize > MAX_ATTACH_SIZE) {
                toastIfResumed(R.string.errcode_attach_overflowwer);
                return;
            }
        }
        // A fresh token is taken here as well, so only the most recent addStory call reaches the
        // success branch.
        mRequestTime = System.currentTimeMillis();
        final long requestTime = mRequestTime;
        // Both the stored longitude and latitude and the pair converted by
        // PositionUtil.bd09_To_Gps84 are sent.
        final Gps gps = PositionUtil.bd09_To_Gps84(mLocationLat, mLocationLon);
        API.addStory(this, content, mLocationAddress, type, mLocationLon, mLocationLat, gps.getWgLon(),
                gps.getWgLat(), themeId, attach,
                new SimpleResponseListener<BooleanResponse>() {
                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        toastIfResumed(error.getErrorMsg());
                    }

                    @Override
                    public void onSuccess(BooleanResponse response) {
                        // On success, EventStoryAdded is posted only when the location's
                        // department is null or equals the app's area department.
                        // EventChangeThemePage is always posted, and then the user returns to
                        // MainActivity's square tab with CLEAR_TOP and this screen finishes.
                        if (!isFinishing() && requestTime == mRequestTime) {
                            if (response.isSuccess() && response.response.getModule()) {
                                toastIfResumed(R.string.add_information_success);
                                if (departmentNo == null || departmentNo.equals(
                                        App.getApplication().getAreaSpecialEntity().departmentNo)) {
                                    EventStoryAdded event = new EventStoryAdded();
                                    event.themeId = themeId;
                                    EventBus.getDefault().post(event);
                                }
                                EventBus.getDefault().post(new EventChangeThemePage(-1, 1));

                                Intent clue = new Intent(AddStoryActivity.this, MainActivity.class);
                                clue.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                clue.putExtra("target", "tab_square");
                                startActivity(clue);
                                finish();
                            } else {
                                toastIfResumed(response.getErrorMessage());
                                // If the server rejects the post with this error code, the login
                                // screen is opened in addition to the toast.
                                if ("IOE100-01".equals(response.getErrorCode())) {
                                    startActivity(new Intent(AddStoryActivity.this, LoginActivity.class));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The dialog is built once. It can be cancelled with back but not by touching outside it.
     * Cancelling sets the token to 0, which stops the compression thread and makes any upload
     * success callback ignore its result.
     */
    private void showDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    mRequestTime = 0;
                }
            });
        }
        mLoadingDialog.show();
    }

    private void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Redraws the location, recording, publish-button and video-button states from fields that a
     * restore or onActivityResult may have changed, and restarts the progress loop that onPause
     * stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateLocationView();
        attachChange();
        videoChange();
        mHandler.post(mProgressChecker);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears every pending callback, including mProgressChecker, and stops playback; the flag
        // is reset so onResume shows the idle state.
        mHandler.removeCallbacksAndMessages(null);
        mPlayerRunning = false;
        SoundPlayer.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoundPlayer.release();
    }

    /**
     * Tapping the playback view toggles it. The flag is set before attachChange so the redraw
     * matches, and playSound gets this activity as its completion and failure listener. Deleting
     * drops only the reference to the recording and leaves the file on disk. The popup-menu
     * buttons dismiss the menu, and "add topic" switches to AddTopicActivity and finishes this
     * screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.clue_type:
                getTypeData();
                break;
            case R.id.choose_location:
                startActivityForResult(new Intent(this, ChooseLocationActivity.class), 1);
                break;
            case R.id.record_source:
                if (mPlayerRunning) {
                    mPlayerRunning = false;
                    attachChange();
                    SoundPlayer.release();
                } else {
                    mPlayerRunning = true;
                    attachChange();
                    SoundPlayer.playSound(this, mRecorderFile.getAbsolutePath(), this, this);
                }
                break;
            case R.id.record_delete:
                if (mPlayerRunning) {
                    mPlayerRunning = false;
                    SoundPlayer.release();
                }
                mRecorderFile = null;
                mRecorderMillis = 0;
                attachChange();
                break;
            case R.id.record:
                // Only one recording is allowed; tapping the recorder while one exists just shows
                // a notice.
                if (mRecorderFile != null) {
                    toastIfResumed(R.string.errcode_attach_had_record);
                    break;
                }
                toastIfResumed(R.string.record_pressed_start);
                break;
            case R.id.menu_publish:
            case R.id.add_clue:
            case R.id.cancel:
                mPublicWindow.dismiss();
                break;
            case R.id.add_topic:
                mPublicWindow.dismiss();
                AddTopicActivity.launch(this, 0);
                finish();
                break;
        }
    }

    /**
     * Fetches the type dictionary each time the type field is tapped. A module opens the picker, a
     * missing module gives a toast, and a failed response shows the server's message.
     */
    private void getTypeData() {
        API.getDomain(this, "baoliaoleixing", new SimpleResponseListener<DomainEntityResponse>() {
            @Override
            public void onSuccess(DomainEntityResponse response) {

                if (response.isSuccess()) {
                    DomainEntity module = response.response.getModule();
                    if (module != null) {
                        showChooseTypeDialog(module.properdityDicts);
                    } else {
                        toastIfResumed("字典项获取失败");
                    }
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

    /**
     * Lists the dictionary entries in a single-column picker. Only options1 is used; the chosen
     * displayName becomes the type text, and the publish button is then re-evaluated. A null or
     * empty list gives a toast instead.
     */
    private void showChooseTypeDialog(final List<DomainEntity.ProperdityDict> properdityDicts) {
        if (properdityDicts != null && properdityDicts.size() != 0) {
            OptionsPickerView build =
                    new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            mClueType.setText(properdityDicts.get(options1).displayName);
                            updateRightButton();
                        }
                    }).build();
            build.setPicker(properdityDicts);
            build.show();
        } else {
            toastIfResumed("爆料类型获取失败");
        }
    }

    /**
     * Handles only RESULT_OK. Code 0 appends the paths from the photo picker's "photo_list", code
     * 1 applies the chosen location, and code 3 appends the recorded video path. hasVideo is not
     * updated here; the videoChange call in onResume does that.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                ArrayList<Photo> photoList =
                        (ArrayList<Photo>) data.getSerializableExtra("photo_list");
                for (Photo photo : photoList) {
                    mAttachList.add(photo.imgPath);
                }
                mAttachAdapter.notifyDataSetChanged();
            } else if (requestCode == 1) {
                onChooseLoacationResult(data);
            } else if (requestCode == 3) {
                String videoPath = data.getStringExtra("videoPath");
                mAttachList.add(videoPath);
                mAttachAdapter.notifyDataSetChanged();


            }


        }

    }

    /**
     * Empty lists, a null recording and an empty address are left out of the bundle; processIntent
     * falls back to defaults for each of them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_CHOOSE_THEME_ID, mChooseThemeId);
        outState.putLong(KEY_TARGET_THEME_ID, mTargetThemeId);
        if (!CollectionUtils.isEmpty(mAttachList)) {
            outState.putSerializable(KEY_PHOTO_LIST, mAttachList);
        }
        if (!CollectionUtils.isEmpty(mThemeList)) {
            outState.putParcelableArrayList(KEY_THEME_LIST, mThemeList);
        }
        if (mRecorderFile != null) {
            outState.putSerializable(KEY_RECORD_FILE, mRecorderFile);
            outState.putInt(KEY_RECORD_MILLIS, mRecorderMillis);
        }
        if (!TextUtils.isEmpty(mLocationAddress)) {
            outState.putString(KEY_LOCATION_ADDRESS, mLocationAddress);
            outState.putDouble(KEY_LOCATION_LON, mLocationLon);
            outState.putDouble(KEY_LOCATION_LAT, mLocationLat);
            outState.putString(KEY_LOCATION_DEPARTMENT_NO, mLocationDepartmentNo);
            outState.putString(KEY_LOCATION_ORG_NAME, mLocationOrgName);
        }
        outState.putBoolean(KEY_EDIT_CONTENT, mEditContent);
    }

    /**
     * Playback finished, so the view switches back to the idle time and progress.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayerRunning = false;
        attachChange();
    }

    /**
     * Same reset as onCompletion, for when SoundPlayer reports a failure.
     */
    @Override
    public void onFail() {
        mPlayerRunning = false;
        attachChange();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Every edit re-evaluates the publish button, since non-blank content is one of its
     * conditions.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!mEditContent) {
            mEditContent = true;
        }
        updateRightButton();
    }

    /**
     * Stores the chosen location and rebuilds the theme list. After clearing, it adds mEmptyTheme
     * followed by the returned themes only when some were returned, so a location without themes
     * leaves an empty grid and the choice becomes 0.
     */
    private void onChooseLoacationResult(Intent data) {
        mLocationAddress = data.getStringExtra("tag_location");
        mLocationLon = data.getDoubleExtra("tag_longitude", 0);
        mLocationLat = data.getDoubleExtra("tag_latitude", 0);
        mLocationDepartmentNo = data.getStringExtra("tag_department_no");
        mLocationOrgName = data.getStringExtra("tag_org_name");

        mThemeList.clear();
        if (data.getExtras().containsKey("tag_theme_list")) {
            ArrayList<ThemeLabel> list =
                    data.getParcelableArrayListExtra("tag_theme_list");
            if (!CollectionUtils.isEmpty(list)) {
                mThemeList.add(0, mEmptyTheme);
                mThemeList.addAll(list);
            }
        }

        // The launch target wins once and is then cleared; later location changes keep the current
        // choice only if that theme id is still in the new list.
        if (mTargetThemeId > 0) {
            setThemeById(mTargetThemeId);
            mTargetThemeId = 0;
        } else {
            setThemeById(mChooseThemeId);
        }
        updateLocationView();

        // When the location belongs to a different department than the app's area, a toast names
        // the organisation the story will be added to.
        if (!TextUtils.isEmpty(mLocationDepartmentNo) && !mLocationDepartmentNo.equals(
                App.getApplication().getAreaSpecialEntity().departmentNo)) {
            ToastUtil.toast(this, String.format(getString(R.string.story_adding_format), mLocationOrgName));
        }
    }

    /**
     * Without an address only the hint icon is shown and the text is left as is; otherwise the
     * address and the normal icon are shown.
     */
    private void updateLocationView() {
        if (TextUtils.isEmpty(mLocationAddress)) {
            mLocationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location_hint, 0, 0, 0);
        } else {
            mLocationView.setText(mLocationAddress);
            mLocationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location, 0, 0, 0);
        }
        updateRightButton();
    }

    /**
     * Marks the publish button as selected when the address, the trimmed content or the type is
     * missing, and unselected only when all three are present. These are the same first three
     * checks that publishClue makes.
     */
    private void updateRightButton() {
        if (TextUtils.isEmpty(mLocationAddress)) {
            mPublishView.setSelected(true);
        } else {
            String content = mContent.getText().toString().trim();
            if (content.length() > 0) {
                String type = mClueType.getText().toString().trim();
                if (TextUtils.isEmpty(type)) {
                    mPublishView.setSelected(true);

                } else {
                    mPublishView.setSelected(false);
                }

            } else {
                mPublishView.setSelected(true);

            }
        }
    }

    /**
     * Binds each theme as a label that is selected when its id equals mChooseThemeId. The position
     * kept in the view tag lets a click choose that theme, use its description as the content hint
     * and rebind every label.
     */
    class ThemeAdapter extends RecyclerView.Adapter<ThemeHolder> implements View.OnClickListener {
        @Override
        public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ThemeHolder holder = new ThemeHolder(LayoutInflater.from(AddStoryActivity.this)
                    .inflate(R.layout.item_theme_label, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(ThemeHolder holder, int position) {
            ThemeLabel theme = mThemeList.get(position);
            if (theme.isHot()) {
                holder.hot.setVisibility(View.VISIBLE);
            } else {
                holder.hot.setVisibility(View.GONE);
            }
            holder.label.setText(theme.name);
            if (theme.id == mChooseThemeId) {
                holder.label.setSelected(true);
            } else {
                holder.label.setSelected(false);
            }
            holder.label.setTag(R.id.position, position);
            holder.label.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.isEmpty(mThemeList) ? 0 : mThemeList.size();
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.position);
            mChooseThemeId = mThemeList.get(position).id;
            mContent.setHint(mThemeList.get(position).description);
            notifyDataSetChanged();
        }
    }

    class ThemeHolder extends RecyclerView.ViewHolder {
        TextView label;
        View hot;

        public ThemeHolder(View view) {
            super(view);
            this.label = (TextView) view.findViewById(R.id.theme_label);
            this.hot = view.findViewById(R.id.hot);
        }
    }

    /**
     * Selects the theme with the given id if it is in the list and uses its description as the
     * hint. If the id is absent or the list is empty, the choice becomes 0 and the hint is left
     * unchanged; the grid is rebound in every case.
     */
    private void setThemeById(long id) {
        if (!CollectionUtils.isEmpty(mThemeList)) {
            for (ThemeLabel theme : mThemeList) {
                if (theme.id == id) {
                    mChooseThemeId = id;
                    mContent.setHint(theme.description);
                    mThemeAdapter.notifyDataSetChanged();
                    return;
                }
            }
            mChooseThemeId = 0;
            mThemeAdapter.notifyDataSetChanged();
        } else {
            mChooseThemeId = 0;
            mThemeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows each attachment path, followed by a trailing cell at index mAttachList.size() that
     * acts as the "add" tile. Tapping a photo opens the preview, tapping a video opens an external
     * player, and the delete button removes that entry.
     */
    class AttachAdapter extends RecyclerView.Adapter<AttachHolder> implements View.OnClickListener {
        @Override
        public AttachHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AddStoryActivity.this)
                    .inflate(R.layout.item_image_view, parent, false);
            RemoteImageView remoteImageView =
                    (RemoteImageView) view.findViewById(R.id.image_view);
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) remoteImageView.getLayoutParams();
            // The cell height is one third of the screen width, matching the three-column grid.
            lp.height = getResources().getDisplayMetrics().widthPixels / 3;
            remoteImageView.setLayoutParams(lp);
            AttachHolder holder = new AttachHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(AttachHolder holder, int position) {
            if (position == mAttachList.size()) {
                holder.remoteImageView.setImageResource(R.drawable.add_photo);
                holder.remoteImageView.setScaleType(ImageView.ScaleType.CENTER);

                holder.delete.setVisibility(View.GONE);
            } else {
                holder.remoteImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.remoteImageView.setImageUri(mAttachList.get(position));
                holder.delete.setVisibility(View.VISIBLE);
            }
            holder.remoteImageView.setTag(R.id.position, position);
            holder.remoteImageView.setOnClickListener(this);
            holder.delete.setTag(R.id.position, position);
            holder.delete.setOnClickListener(this);
        }

        /**
         * Allows six cells, or seven when a video is present, counting the add tile. For example,
         * four photos give min(6, 5) = 5 cells, that is four photos plus the tile, while six
         * photos give min(6, 7) = 6, so the tile is no longer shown.
         */
        @Override
        public int getItemCount() {
            int maxAttch = 6;
            if (hasVideo) maxAttch = maxAttch + 1;
            return CollectionUtils.isEmpty(mAttachList) ? 1
                    : Math.min(maxAttch, mAttachList.size() + 1);
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.position);
            switch (v.getId()) {
                case R.id.image_view:
                    IMEUtils.hideSoftinput(mContent);
                    // The picker may return only as many items as are left under the cap; for
                    // example, two photos and no video leave 6 - 2 = 4.
                    if (position == mAttachList.size()) {
                        int maxAttch = 6;
                        if (hasVideo) maxAttch = maxAttch + 1;
                        PhotoGridActivity.launchForPick(AddStoryActivity.this, 0,
                                maxAttch - mAttachList.size());
                    } else {
                        if (mAttachList.get(position).endsWith(".mp4")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(getApplicationContext(),
                                        getApplicationContext().getPackageName() + ".provider",
                                        new File(mAttachList.get(position)));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(new File(mAttachList.get(position)));
                            }
                            intent.setDataAndType(uri, "video/*");
                            startActivity(intent);
                        } else {
                            PhotoPreviewActivity.launch(AddStoryActivity.this, mAttachList, position);
                        }
                    }
                    break;
                case R.id.delete:
                    // videoChange runs before the refresh so hasVideo, and with it the cell count,
                    // is already updated when the grid rebinds.
                    mAttachList.remove(position);
                    videoChange();
                    mAttachAdapter.notifyItemRemoved(position);
                    mAttachAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private final Handler mHandler = new Handler();
    /**
     * Refreshes playback progress every 250 ms while playing and every 1000 ms otherwise.
     * Subtracting pos % delay aligns the next tick to a boundary: at position 1100 while playing,
     * 1100 % 250 = 100, so the next run is 150 ms later, at 1250. When idle, setProgress returns 0
     * and the wait is a full 1000 ms.
     */
    private final Runnable mProgressChecker = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            int delay = (mPlayerRunning) ? 250 : 1000;
            mHandler.postDelayed(mProgressChecker, delay - (pos % delay));
        }
    };

    /**
     * A recording replaces the recorder with the playback controls, and no recording shows the
     * recorder again; setProgress then redraws the time shown.
     */
    private void attachChange() {
        if (mRecorderFile != null) {
            mRecordView.setRecordState(false);
            mRecordView.setVisibility(View.GONE);
            mRecordSource.setVisibility(View.VISIBLE);
        } else {
            mRecordView.setRecordState(true);
            mRecordView.setVisibility(View.VISIBLE);
            mRecordSource.setVisibility(View.GONE);
        }
        setProgress();
    }

    private ImageView videoBtn;
    /**
     * Set only by videoChange; while true the attachment cap is seven cells instead of six.
     */
    private boolean hasVideo = false;

    /**
     * Any path containing "mp4" sets hasVideo and hides the video button. The loop stops at the
     * first match, so earlier non-video entries cannot undo it, while an empty list means no video
     * and shows the button.
     */
    private void videoChange() {
        if (mAttachList == null || mAttachList.size() == 0) {
            hasVideo = false;
            videoBtn.setVisibility(View.VISIBLE);
        } else {
            for (String s : mAttachList) {
                if (s.contains("mp4")) {
                    hasVideo = true;
                    videoBtn.setVisibility(View.GONE);
                    break;
                } else {
                    hasVideo = false;
                    videoBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Works only while the playback controls are visible. While playing, it turns position and
     * duration into a percentage, for example 1500 of 6000 ms giving 25, and caps it at 100 once
     * the end is reached; a non-positive duration gives 0. It returns the playback position for
     * mProgressChecker, or 0 when not playing.
     */
    private int setProgress() {
        int position = 0;
        if (mRecordSource != null && mRecordSource.getVisibility() == View.VISIBLE) {
            if (mPlayerRunning) {
                position = SoundPlayer.getCurrentPosition();
                int duration = SoundPlayer.getDuration();
                int progress = 0;
                if (duration > 0) {
                    if (position >= duration) {
                        progress = 100;
                    } else {
                        progress = position * 100 / duration;
                    }
                }

                mRecordTime.setText(getTimeString(progress));
                mRecordProgressBar.setProgress(progress);
            } else {
                mRecordProgressBar.setProgress(0);
                mRecordTime.setText(getTimeString(0));
            }
        }
        return position;
    }

    /**
     * Scales mRecorderMillis by the percentage and formats the result as milliseconds, as hh:mm:ss
     * above one hour and mm:ss otherwise. For example, 90000 at 50 percent gives 45000 ms, shown
     * as 00:45.
     */
    private String getTimeString(int progress) {
        long s = mRecorderMillis * progress / 100;
        if (s > DateUtils.HOUR_IN_MILLIS) {
            return String.format("%02d:%02d:%02d", s / DateUtils.HOUR_IN_MILLIS,
                    s % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS,
                    s % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS);
        } else {
            return String.format("%02d:%02d",
                    s % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS,
                    s % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS);
        }
    }

    /**
     * Holds the image and delete views of one attachment cell; AttachAdapter keeps the position in
     * both views' tags.
     */
    class AttachHolder extends RecyclerView.ViewHolder {
        View delete;
        RemoteImageView remoteImageView;

        public AttachHolder(View view) {
            super(view);
            remoteImageView =
                    (RemoteImageView) view.findViewById(R.id.image_view);
            delete = view.findViewById(R.id.delete);
        }
    }

    /**
     * File created for the latest video-record request, or null when creating it failed.
     */
    public File mCameraStorage;

    /**
     * Returns the existing file unchanged, or creates the file and its parent directories. It
     * returns null when external storage is not mounted or when mkdirs or createNewFile fails, and
     * it throws when the path has no "/" or the storage is read-only or unmounted.
     */
    public File creatNewFileInSdcard(String path) throws IOException {
        File f = null;
        if (!StorageUtils.isExternalStorageMounted()) {
            System.out.println("sdcard unavailiable");
        } else {
            f = new File(path);
            // 如果文件不存在再创建
            if (!f.exists()) {
                String[] paths = path.split("/");
                if (paths.length == 1) {
                    throw new IOException("permission denied");
                } else {
                    if ("mounted_ro".equals(Environment.getExternalStorageState())
                            || Environment.MEDIA_UNMOUNTED.equals(Environment.getExternalStorageState())) { // 只读
                        throw new IOException("SdCard unmounted or read-only");
                    }
                    // Rebuilds the parent directory from the external storage root by appending
                    // the path segments that lie below the root's depth, leaving out the file
                    // name. This assumes the path lies under that root. For example, root
                    // "/storage/emulated/0" splits into 4 parts, so with
                    // "/storage/emulated/0/a/b/x.mp4" only "a" and "b" are appended.
                    String sdPath = Environment.getExternalStorageDirectory().getPath();
                    int j = sdPath.split("/").length;
                    for (int i = j; i < paths.length - 1; i++) {
                        sdPath = sdPath + "/" + paths[i];
                    }
                    File newFileDir = new File(sdPath);
                    if (!newFileDir.exists()) {
                        boolean dirsCreated = newFileDir.mkdirs();
                        if (!dirsCreated) {
                            return null;
                        }
                    }

                    File newFile = new File(path);
                    if (!newFile.exists()) {
                        boolean isCreated = newFile.createNewFile();
                        if (!isCreated) {
                            return null;
                        }
                    }
                }
            }
        }
        return f;
    }
}
