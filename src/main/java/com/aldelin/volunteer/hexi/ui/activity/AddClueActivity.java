/*
 * Builds and publishes a clue. The user writes text, picks a clue type from a server-supplied list
 * and chooses a location, which also supplies the themes that can be selected. The user may also
 * attach pictures, a recorded video and one audio recording. Publishing checks content, location
 * and type, then either sends the request at once or first compresses the recording and
 * attachments on a worker thread. A timestamp kept in mRequestTime guards each asynchronous step,
 * so cancelling the loading dialog or starting a newer request makes older results be ignored. The
 * draft survives recreation through the instance-state bundle, and a Handler loop refreshes audio
 * playback progress while the screen is resumed.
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
import com.aldelin.volunteer.hexi.eventbus.EventClueAdded;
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
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for its own views, as the completion and failure listener for
 * SoundPlayer playback, and as the text watcher for the content field. Validation, attachment and
 * playback state all live in fields of this activity and are shared with the two inner adapters.
 */
public class AddClueActivity extends ActionBarActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener,
        SoundPlayer.OnFailListener, TextWatcher {
    /**
     * Drives mProgressChecker. onPause clears every pending message on it, which stops the refresh
     * loop until onResume posts it again.
     */
    private final Handler mHandler = new Handler();
    /**
     * Re-posts itself so that it fires on the next boundary of the playback position. For example,
     * while playing at pos 1130 with div 250, the delay is 250 - 130 = 120 ms, so the next run
     * lands near 1250. When nothing plays, setProgress returns 0 and the delay is a full 1000 ms.
     */
    private final Runnable mProgressChecker = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            int div = mPlayerRunning ? 250 : 1000;
            mHandler.postDelayed(mProgressChecker, div - (pos % div));
        }
    };
    /**
     * Keys for the instance-state bundle. The location keys are written only as a group and read
     * only when the address key is present.
     */
    private static final String KEY_CHOOSE_THEME_ID = "theme_id";
    private static final String KEY_TARGET_THEME_ID = "target_theme_id";
    public static final String KEY_THEME_LIST = "theme_list";
    private static final String KEY_PHOTO_LIST = "photo_list";
    private static final String KEY_RECORD_FILE = "record_file";
    private static final String KEY_RECORD_MILLIS = "record_millis";
    private static final String KEY_EDIT_CONTENT = "edit_content";
    private static final String KEY_LOCATION_ADDRESS = "location_address";
    private static final String KEY_LOCATION_LAT = "location_lat";
    private static final String KEY_LOCATION_LON = "location_lon";
    private static final String KEY_LOCATION_DEPARTMENT_NO = "location_department_no";
    private static final String KEY_LOCATION_ORG_NAME = "location_org_name";
    private RecyclerView mThemeView;
    private AudioRecordView mRecordView;
    private RecyclerView mAttachView;
    private View mPublishView;
    private View mRecordSource;
    private TextView mRecordTime;
    private ProgressBar mRecordProgressBar;
    private ImageView videoBtn;
    private ThemeAdapter mThemeAdapter;
    private AttachAdapter mAttachAdapter;

    private ArrayList<ThemeLabel> mThemeList;

    private EditText mContent;
    private TextView mClueType;
    private TextView mLocationView;

    /**
     * File the video recorder writes into. It is created fresh for each tap on the video button
     * and is null when no file could be made.
     */
    public File mCameraStorage;

    /**
     * Id of the selected theme. 0 means none, which matches the placeholder theme built in
     * initEmptyTheme.
     */
    private long mChooseThemeId;

    /**
     * Theme requested at launch. It is applied once, on the first location result that carries
     * themes, and then reset to 0.
     */
    private long mTargetThemeId;

    /**
     * Local paths of attached pictures and of recorded or picked videos; video entries are
     * recognised by their .mp4 ending.
     */
    private ArrayList<String> mAttachList;

    /**
     * Base number of attachment slots; the adapters add one more while a video is attached.
     */
    private static final int MAX_ATTACH = 6;
    /**
     * 5 MiB (5,242,880 bytes). The limit applies to a single audio recording and also to the
     * summed size of all compressed attachments.
     */
    private static final int MAX_ATTACH_SIZE = 5 * 1024 * 1024;

    private File mRecorderFile;
    /**
     * Length of the kept recording in milliseconds, used to turn a playback percentage into a time
     * label.
     */
    private int mRecorderMillis;

    /**
     * True while the kept recording is playing; it sets the progress refresh rate and what the
     * record_source tap does.
     */
    private boolean mPlayerRunning;

    /**
     * Set once the content text has changed, and kept across recreation.
     */
    private boolean mEditContent;

    private LoadingDialog mLoadingDialog;

    /**
     * Token for the current asynchronous request. Each worker or callback compares its captured
     * copy against it and drops its result on a mismatch. Cancelling the dialog sets it to 0.
     */
    private long mRequestTime;

    private double mLocationLon;
    private double mLocationLat;
    private String mLocationAddress;
    private String mLocationDepartmentNo;
    private String mLocationOrgName;
    /**
     * Whether mAttachList holds a video entry; recomputed by videoChange and used to widen the
     * attachment limit.
     */
    private boolean hasVideo = false;
    /**
     * Placeholder theme with id 0 that is put at the head of the theme list.
     */
    private ThemeLabel mEmptyTheme;

    /**
     * Passes the target theme only when it is positive, so a value of 0 or less leaves the extra
     * absent and processIntent reads it back as 0.
     */
    public static void launch(Activity activity, long targetThemeId) {
        Intent i = new Intent(activity, AddClueActivity.class);
        if (targetThemeId > 0) {
            i.putExtra("target_theme_id", targetThemeId);
        }
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_clue);
        setTitle(R.string.clue);
        // Runs before the views are looked up, so restored lists exist by the time the adapters
        // first bind.
        processIntent(getIntent(), savedInstanceState);
        initEmptyTheme();
        initActionBar();
        initRecordView();
        mThemeView = (RecyclerView) findViewById(R.id.recyclerviwe_theme);
        mThemeAdapter = new ThemeAdapter();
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
        // Re-applies the restored theme choice. If the restored id is not in the restored list,
        // the choice is reset to 0.
        setThemeById(mChooseThemeId);
        mContent.addTextChangedListener(this);
        videoBtn = (ImageView)findViewById(R.id.video);
        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddClueActivity.this, VideoRecordActivity.class);
                try {
                    // Each recording gets its own file named from the current date and time. The
                    // path is handed to VideoRecordActivity, and its result comes back under
                    // request code 3.
                    String path = StorageUtils.getDiskCachePath("linkage/temp/recording", App.getApplication()).getAbsolutePath();
                    // creatNewFileInSdcard returns null when storage is not mounted or a directory
                    // or file cannot be created. The IOException is only logged and clears
                    // mCameraStorage; without a file no recording is started.
                    mCameraStorage = creatNewFileInSdcard(path + "/" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date(System.currentTimeMillis())) + ".mp4");
                } catch (IOException e) {
                    e.printStackTrace();
                    mCameraStorage = null;
                }
                if (mCameraStorage == null) {
                    return;
                }
                intent.putExtra("videoPath", mCameraStorage.getAbsolutePath());
                startActivityForResult(intent, 3);
            }
        });
    }

    /**
     * On recreation, every value comes from the saved bundle, including the target theme; the
     * launch intent is read only on a fresh start. Missing lists are replaced by empty ones, so
     * later code can use mThemeList and mAttachList without null checks.
     */
    private void processIntent(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mChooseThemeId = savedInstanceState.getLong(KEY_CHOOSE_THEME_ID, 0);
            mTargetThemeId = savedInstanceState.getLong(KEY_TARGET_THEME_ID, 0);
            mThemeList = savedInstanceState.getParcelableArrayList(KEY_THEME_LIST);
            mAttachList = (ArrayList<String>) savedInstanceState.getSerializable(KEY_PHOTO_LIST);
            mRecorderFile = (File) savedInstanceState.getSerializable(KEY_RECORD_FILE);
            mRecorderMillis = savedInstanceState.getInt(KEY_RECORD_MILLIS);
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
        if (mThemeList == null) {
            mThemeList = new ArrayList<ThemeLabel>();
        }
        if (mAttachList == null) {
            mAttachList = new ArrayList<String>();
        }
    }

    private void initActionBar() {
        // Replaces the back icon with a text cancel label and adds a publish button. The selected
        // state of that button is kept in step with validation by updateRightButton.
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

    private void initEmptyTheme() {
        mEmptyTheme = new ThemeLabel();
        mEmptyTheme.id = 0;
        mEmptyTheme.isHot = -1;
        mEmptyTheme.name = getString(R.string.theme_empty);
        mEmptyTheme.description = getString(R.string.clue_input_content_hint);
    }

    /**
     * Wires the record widget, the playback row and the delete button. Which of the first two is
     * visible is decided by attachChange, based on whether a recording is kept.
     */
    private void initRecordView() {
        mRecordSource = findViewById(R.id.record_source);
        mRecordTime = (TextView) findViewById(R.id.record_time);
        mRecordProgressBar = (ProgressBar) findViewById(R.id.record_progressbar);
        mRecordView = (AudioRecordView) findViewById(R.id.record);
        mRecordSource.setOnClickListener(this);
        mRecordView.setOnClickListener(this);
        findViewById(R.id.record_delete).setOnClickListener(this);
        mRecordView.setonAudioFinishRecorderListener(new AudioRecordView.onAudioFinishRecorderListener() {
            @Override
            public void onRecorderFinish(long millis, String filePath, String errorMsg) {
                // An error message is shown as is. A result with zero length or an empty path is
                // dropped silently. An existing file over MAX_ATTACH_SIZE is deleted instead of
                // being kept; otherwise it becomes the single kept recording.
                if (!TextUtils.isEmpty(errorMsg)) {
                    toastIfResumed(errorMsg);
                } else if (millis != 0 && !TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        if (file.length() > MAX_ATTACH_SIZE) {
                            toastIfResumed(R.string.errcode_attach_record_overflowwer);
                            file.delete();
                        } else {
                            mRecorderFile = file;
                            mRecorderMillis = (int) millis;
                            attachChange();
                        }
                    } else {
                        toastIfResumed(R.string.errcode_attach_record_noexists);
                    }
                }
            }
        });
    }

    private PopupWindow mPublicWindow;

    /**
     * Builds the full-screen popup once and reuses it. Its touch interceptor dismisses it on
     * touches outside it and returns false, so the event is still handled normally.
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
            mPublicWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                    R.color.translucent)));
            mPublicWindow.setOutsideTouchable(true);
            mPublicWindow.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        mPublicWindow.dismiss();
                        return false;
                    }
                    return false;
                }
            });
        }
        mPublicWindow.showAsDropDown(mActionBarHost.getTopBar());
    }

    /**
     * Checks run in order: content, location, type, then login and network, and only the first
     * failure is reported. With no pictures and no recording the request goes out directly with
     * null attachments; otherwise compression runs first. The content is trimmed and passed
     * through RegexUtils.removeBlankBeforeEnter before sending.
     */
    private void publishClue() {
        final String content = mContent.getText().toString().trim();
        final String type = mClueType.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toastIfResumed(R.string.content_empty);
        } else if (TextUtils.isEmpty(mLocationAddress)) {
            toastIfResumed(R.string.choose_location_empty);
        } else if (TextUtils.isEmpty(type)) {
            toastIfResumed(R.string.choose_type_empty);
        } else if (user.checkLogin(this)) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                toastIfResumed(R.string.errcode_network_unavailable);
            } else if (CollectionUtils.isEmpty(mAttachList) && mRecorderFile == null) {
                upload(RegexUtils.removeBlankBeforeEnter(content), mChooseThemeId, type, mLocationDepartmentNo, null);
            } else {
                compressAttachAndUpload(RegexUtils.removeBlankBeforeEnter(content), mChooseThemeId, type, mLocationDepartmentNo);
            }
        }
    }

    /**
     * A new token is taken here and captured, so cancelling the dialog or a later request stops
     * the loop and suppresses the upload. The path list is a copy, so deletions in the grid during
     * compression do not affect the loop. The recording, if any, is compressed first, so it is
     * entry 0 of the upload list. A null entry is kept in the list to mark a failed compression.
     */
    private void compressAttachAndUpload(final String content, final long themeId, final String type, final String departmentNo) {
        showDialog();
        mRequestTime = System.currentTimeMillis();
        final long requestTIme = mRequestTime;
        final ArrayList<UploadAttach> mUploadList = new ArrayList<>();
        final ArrayList<String> mPathList = new ArrayList<>();
        mPathList.addAll(mAttachList);
        new Thread() {
            @Override
            public void run() {
                if (mRecorderFile != null) {
                    mUploadList.add(CompressAttach.compressToRecordAttach(mRecorderFile));
                }
                for (String path : mPathList) {
                    if (isFinishing() || requestTIme != mRequestTime) {
                        break;
                    }
                    // Videos go through the video compressor; every other path is treated as an
                    // image.
                    if(path.endsWith(".mp4")){
                        mUploadList.add(CompressAttach.compressToVideoAttach(path));
                        continue;
                    }
                    mUploadList.add(CompressAttach.compressToUploadAttach(path));
                }
                for (UploadAttach attach : mUploadList) {
                    if (attach != null) {
                        Logger.e("CJH", attach.fileName + ":" + attach.size);
                    }
                }
                // Even after this check passes, the upload is handed over through
                // App.getApplication().post, which also dismisses the dialog.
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
     * A null attach list means a text-only clue. Otherwise any null entry aborts with a
     * compression error before the request is sent. The summed sizes must not exceed
     * MAX_ATTACH_SIZE. Success is judged on a fresh token, so only the latest call's response is
     * acted on.
     */
    private void upload(final String content, final long themeId, final String type, final String departmentNo, final ArrayList<UploadAttach> attach) {
        if (attach != null) {
            long totalSize = 0;
            for (int i = 0; i < attach.size(); i++) {
                if (attach.get(i) == null) {
                    // When a recording is present it occupies index 0, so i itself is the 1-based
                    // number of the failing picture. Without a recording, i + 1 gives that number.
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
        mRequestTime = System.currentTimeMillis();
        final long requestTime = mRequestTime;
        // Both the stored coordinates and the pair returned by PositionUtil.bd09_To_Gps84 are
        // sent.
        final Gps gps = PositionUtil.bd09_To_Gps84(mLocationLat, mLocationLon);
        API.addClue(this, content, mLocationAddress, type, mLocationLon, mLocationLat, gps.getWgLon(), gps.getWgLat(), themeId, attach,
                new SimpleResponseListener<BooleanResponse>() {
                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        toastIfResumed(error.getErrorMsg());
                    }

                    @Override
                    public void onSuccess(BooleanResponse response) {
                        if (!isFinishing() && requestTime == mRequestTime) {
                            // A success needs both a successful response and a true module value.
                            // The added-clue event is posted only when the clue's department is
                            // absent or matches the app's area. The page-change event and the
                            // return to MainActivity on the tab_square target happen for every
                            // success.
                            if (response.isSuccess() && response.response.getModule()) {
                                toastIfResumed(R.string.add_information_success);
                                if (departmentNo == null
                                        || departmentNo.equals(App.getApplication().getAreaSpecialEntity().departmentNo)) {
                                    EventClueAdded event = new EventClueAdded();
                                    event.themeId = themeId;
                                    EventBus.getDefault().post(event);
                                }
                                EventBus.getDefault().post(new EventChangeThemePage(-1,1));
                                Intent clue = new Intent(AddClueActivity.this,MainActivity.class);
                                clue.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                clue.putExtra("target", "tab_square");
                                startActivity(clue);
                                finish();
                            } else {
                                toastIfResumed(response.getErrorMessage());
                                // Only this exact error code opens LoginActivity; the error
                                // message is shown in every failure case.
                                if("IOE100-01".equals(response.getErrorCode())) {
                                    startActivity(new Intent(AddClueActivity.this, LoginActivity.class));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The dialog is created once and reused. It cannot be closed by touching outside it, but it
     * can be cancelled, and cancelling zeroes mRequestTime so pending compression and responses
     * are ignored.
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
     * Refreshes views from state that may have changed while paused or been restored, and restarts
     * the progress loop.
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
        // Removes every pending callback, including mProgressChecker. Playback is released, so
        // onResume starts with the player stopped.
        mHandler.removeCallbacksAndMessages(null);
        mPlayerRunning = false;
        SoundPlayer.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoundPlayer.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clue_type:
                getTypeData();
                break;
            case R.id.choose_location:
                startActivityForResult(new Intent(this, ChooseLocationActivity.class), 1);
                break;
            // This row is only visible when a recording is kept (see attachChange), so
            // mRecorderFile is non-null here. mPlayerRunning is flipped before attachChange so the
            // progress shown matches the new state.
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
            // Stops any playback before forgetting the recording; the file itself is left on disk.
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
                if (mRecorderFile != null) {
                    toastIfResumed(R.string.errcode_attach_had_record);
                } else {
                    toastIfResumed(R.string.record_pressed_start);
                }
                break;
            // These ids belong to the popup built in onTitleClick.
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
     * Requests the dictionary for a fixed domain key and passes its entries to the picker. A
     * missing module shows a fixed message instead.
     */
    private void getTypeData() {
        API.getDomain(this, "baoliaoleixing", new SimpleResponseListener<DomainEntityResponse>() {
            @Override
            public void onSuccess(DomainEntityResponse response) {
                if (response.isSuccess()) {
                    DomainEntity domainEntity = response.response.getModule();
                    if (domainEntity != null) {
                        showChooseTypeDialog(domainEntity.properdityDicts);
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
     * An empty or null list shows a fixed message and opens no picker. The picked index options1
     * selects the entry whose displayName fills the type field, which publishClue reads back as
     * the clue type.
     */
    private void showChooseTypeDialog(final List<DomainEntity.ProperdityDict> properdityDicts) {
        if (properdityDicts == null || properdityDicts.size() == 0) {
            toastIfResumed("爆料类型获取失败");
            return;
        }
        OptionsPickerView pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mClueType.setText(properdityDicts.get(options1).displayName);
                updateRightButton();
            }
        }).build();
        pickerView.setPicker(properdityDicts);
        pickerView.show();
    }

    /**
     * Request codes: 0 is the photo picker, 1 is the location chooser and 3 is the video recorder.
     * Any result other than RESULT_OK is ignored. Picked photos and the recorded video are
     * appended after the existing entries.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                ArrayList<Photo> photoList = (ArrayList<Photo>) data.getSerializableExtra("photo_list");
                for (Photo photo : photoList) {
                    mAttachList.add(photo.imgPath);
                }
                mAttachAdapter.notifyDataSetChanged();
            } else if (requestCode == 1) {
                onChooseLoacationResult(data);
            }else if(requestCode == 3){
                String videoPath = data.getStringExtra("videoPath");
                mAttachList.add(videoPath);
                mAttachAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns null when external storage is not mounted, when the folders cannot be made or when
     * the file cannot be created. It throws when the storage is read-only or unmounted, or when
     * the path has no separator. An existing file is returned unchanged.
     */
    public File creatNewFileInSdcard(String path) throws IOException {
        File file;
        if (!StorageUtils.isExternalStorageMounted()) {
            System.out.println("sdcard unavailiable");
            return null;
        } else {
            file = new File(path);
            if (!file.exists()) {
                String[] paths = path.split("/");
                if (paths.length > 1) {

                    if ("mounted_ro".equals(Environment.getExternalStorageState()) || "unmounted".equals(Environment.getExternalStorageState())) {
                        throw new IOException("SdCard unmounted or read-only");
                    }

                    // The leading segments of path are replaced by the external storage directory,
                    // so path must lie at least that deep. For example, with "/storage/emulated/0"
                    // (4 segments) and "/storage/emulated/0/Android/x/a.mp4" (7 segments), i runs
                    // from 4 to 5 and gives "/storage/emulated/0/Android/x".
                    String newPath = Environment.getExternalStorageDirectory().getPath();
                    int j = newPath.split("/").length;
                    for (int i = j; i < paths.length - 1; i++) {
                        newPath += "/" + paths[i];
                    }
                    File file2 = new File(newPath);
                    if (!file2.exists()) {
                        boolean dirsCreated = file2.mkdirs();
                        if (!dirsCreated) {
                            return null;
                        }
                    }
                } else {
                    throw new IOException("permission denied");
                }

                file = new File(path);
                if (!file.exists()) {
                    boolean isCreated = file.createNewFile();
                    if (!isCreated) {
                        return null;
                    }
                }
            }
            return file;
        }

    }

    /**
     * Optional values are written only when present, and processIntent treats absent keys as
     * empty. The location values are saved only together with a non-empty address, matching the
     * containsKey check on restore.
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

    class AttachHolder extends RecyclerView.ViewHolder {
        RemoteImageView remoteImageView;
        View delete;

        public AttachHolder(View view) {
            super(view);
            remoteImageView = (RemoteImageView) view.findViewById(R.id.image_view);
            delete = view.findViewById(R.id.delete);
        }
    }

    /**
     * Shows one tile per attachment plus a trailing add tile at index mAttachList.size(). Clicks
     * are routed through a position tag on each view.
     */
    class AttachAdapter extends RecyclerView.Adapter<AttachHolder> implements View.OnClickListener {

        @Override
        public AttachHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AddClueActivity.this).inflate(R.layout.item_image_view, parent, false);
            RemoteImageView remoteImageView = (RemoteImageView) view.findViewById(R.id.image_view);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) remoteImageView.getLayoutParams();
            // Square-ish tiles sized to a third of the screen width for the 3-column grid; for
            // example, 1080 px wide gives 360 px high.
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
         * The add tile only fits while size + 1 does not exceed the limit. For example, 3
         * attachments give 4 items; 6 pictures without a video give min(6, 7) = 6, so the add tile
         * is gone. With a video the limit is 7.
         */
        @Override
        public int getItemCount() {
            int count = MAX_ATTACH;
            if(hasVideo){
                count = count+1;
            }
            return CollectionUtils.isEmpty(mAttachList) ? 1
                    : Math.min(count, mAttachList.size() + 1);
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.position);
            switch (v.getId()) {
                case R.id.image_view:
                    IMEUtils.hideSoftinput(mContent);
                    if (position == mAttachList.size()) {
                        // Asks the picker for only the remaining slots; for example, 2 attachments
                        // and no video leave 6 - 2 = 4.
                        int count = MAX_ATTACH;
                        if(hasVideo){
                            count = count+1;
                        }
                        PhotoGridActivity.launchForPick(AddClueActivity.this, 0, count - mAttachList.size());
                    } else {
                        if (mAttachList.get(position).endsWith(".mp4")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri;
                            // From API 24 the video is shared through the app's FileProvider
                            // authority with a read grant; older versions pass a plain file Uri.
                            if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(mAttachList.get(position)));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(new File(mAttachList.get(position)));

                            }
                            intent.setDataAndType(uri, "video/*");
                            startActivity(intent);
                        } else {
                            PhotoPreviewActivity.launch(AddClueActivity.this, mAttachList, position);
                        }
                    }
                    break;
                case R.id.delete:
                    // hasVideo is recomputed before notifying, so the item count and the video
                    // button reflect the removal.
                    mAttachList.remove(position);
                    videoChange();
                    mAttachAdapter.notifyItemRemoved(position);
                    mAttachAdapter.notifyDataSetChanged();
                    break;
            }

        }
    }

    class ThemeHolder extends RecyclerView.ViewHolder {
        TextView label;
        View hot;

        public ThemeHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.theme_label);
            hot = view.findViewById(R.id.hot);
        }
    }

    /**
     * Lists the themes supplied by the last location choice and marks the one whose id equals
     * mChooseThemeId as selected.
     */
    class ThemeAdapter extends RecyclerView.Adapter<ThemeHolder> implements View.OnClickListener {

        @Override
        public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ThemeHolder holder = new ThemeHolder(LayoutInflater.from(AddClueActivity.this).inflate(R.layout.item_theme_label, parent, false));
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

        /**
         * Choosing a theme also swaps the content hint to that theme's description. The full
         * refresh moves the selected mark.
         */
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.position);
            mChooseThemeId = mThemeList.get(position).id;
            mContent.setHint(mThemeList.get(position).description);
            notifyDataSetChanged();
        }

    }

    /**
     * Completion and failure both reset the playback flag and refresh the record row, which shows
     * progress 0 again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayerRunning = false;
        attachChange();
    }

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
     * Any edit marks the content as edited and re-evaluates the publish button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!mEditContent) {
            mEditContent = true;
        }
        if (mEditContent) {
            updateRightButton();
        }
    }

    /**
     * Replaces the whole location state and the theme list. The placeholder theme is prepended
     * only when themes came back, so a location without themes leaves the list empty. The launch
     * target is applied on the first such result and then cleared; later choices keep the current
     * selection if it still exists. A toast warns when the chosen department differs from the
     * app's area.
     */
    private void onChooseLoacationResult(Intent data) {
        mLocationAddress = data.getStringExtra("tag_location");
        mLocationLon = data.getDoubleExtra("tag_longitude", 0);
        mLocationLat = data.getDoubleExtra("tag_latitude", 0);
        mLocationDepartmentNo = data.getStringExtra("tag_department_no");
        mLocationOrgName = data.getStringExtra("tag_org_name");
        mThemeList.clear();
        if (data.getExtras().containsKey("tag_theme_list")) {
            ArrayList<ThemeLabel> list = data.getParcelableArrayListExtra("tag_theme_list");
            if (!CollectionUtils.isEmpty(list)) {
                mThemeList.add(0, mEmptyTheme);
                mThemeList.addAll(list);
            }
        }
        if (mTargetThemeId > 0) {
            setThemeById(mTargetThemeId);
            mTargetThemeId = 0;
        } else {
            setThemeById(mChooseThemeId);
        }
        updateLocationView();
        if (!TextUtils.isEmpty(mLocationDepartmentNo) && !mLocationDepartmentNo.equals(App.getApplication().getAreaSpecialEntity().departmentNo)) {
            ToastUtil.toast(this, String.format(getString(R.string.clue_adding_format), mLocationOrgName));
        }
    }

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
     * Selected means publishing is not ready yet: no address, blank content or no type. These are
     * the same three fields publishClue checks.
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
     * Selects the theme with the given id and shows its description as the hint. If the id is not
     * in the list, or the list is empty, the selection falls back to 0 and the hint is left as it
     * was.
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
     * With a recording kept, the record widget is disabled and hidden and the playback row is
     * shown; without one, the reverse. The progress display is then reset to the current playback
     * state.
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

    /**
     * An empty list always shows the video button. Otherwise the loop stops at the first entry
     * containing "mp4", so hasVideo ends true if any entry matches.
     */
    private void videoChange() {
        if (mAttachList == null || mAttachList.size() == 0) {
            hasVideo = false;
            videoBtn.setVisibility(View.VISIBLE);
            return;
        }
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

    /**
     * Updates only while the playback row is visible. Progress is a percentage of the duration;
     * for example, position 3000 of 12000 gives 25. Position reaches 100 at or past the end, and a
     * duration of 0 or less leaves it at 0. Returns the raw position, which the refresh loop uses
     * for its timing.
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
     * Scales the recording length by the percentage; for example, 90000 ms at 50 gives 45000 ms,
     * shown as 00:45. Values over one hour use the hh:mm:ss form.
     */
    private String getTimeString(int progress) {
        long s = mRecorderMillis * progress / 100;
        return s > 60 * 60 * 1000 ? String.format("%02d:%02d:%02d", s / (60 * 60 * 1000), (s % (60 * 60 * 1000)) / (60 * 1000),
                (s % (60 * 1000) / 1000)) : String.format("%02d:%02d", (s % (60 * 60 * 1000)) / (60 * 1000), (s % (60 * 1000) / 1000));
    }
}
