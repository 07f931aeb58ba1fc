/*
 * Screen for writing and publishing a topic post made of emoticon-capable text, photo attachments
 * and an optional theme label picked from a server-fetched list. onCreate reads the department
 * number and any saved state, wires a four-column theme grid and a three-column attachment grid,
 * then requests the theme list. Publishing checks login, content and network, compresses any
 * photos on a background thread, and hands the result to API.addTopic on the main thread. The
 * field mRequestTime is a shared request stamp: each request captures it, and its callbacks act
 * only while it is unchanged, so a newer request or a cancelled loading dialog makes earlier
 * results be ignored.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.keyboard.utils.EmoticonsUtils;
import com.keyboard.view.EmoticonsEditText;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.LoadingDialog;
import com.aldelin.photopicker.Photo;
import com.aldelin.photopicker.PhotoGridActivity;
import com.aldelin.photopicker.PhotoPreviewActivity;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.Gps;
import com.aldelin.volunteer.hexi.api.entity.ThemeLabel;
import com.aldelin.volunteer.hexi.api.entity.UploadAttach;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.ThemeLabelResponse;
import com.aldelin.volunteer.hexi.eventbus.EventChangeThemePage;
import com.aldelin.volunteer.hexi.eventbus.EventTopicAdded;
import com.aldelin.volunteer.hexi.service.GpsService;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.CompressAttach;
import com.aldelin.volunteer.hexi.util.RegexUtils;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;
import com.aldelin.volunteer.hexi.widget.AutoGridLayoutManager;
import com.aldelin.volunteer.hexi.widget.EmoticonsKeyBoardCustomPopWindow;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity itself handles the emoticon button and publish-menu clicks, dismissal of the
 * emoticon popup, and text changes, which toggle the publish button.
 */
public class AddTopicActivity extends ActionBarActivity implements View.OnClickListener, PopupWindow.OnDismissListener, TextWatcher {
    private static final String KEY_CHOOSE_THEME_ID = "theme_id";
    public static final String KEY_THEME_LIST = "theme_list";

    private static final String KEY_TARGET_THEME_ID = "target_theme_id";
    /**
     * Caps the attachment grid at six cells and limits how many photos the picker may return.
     */
    private static final int MAX_ATTACH = 6;
    private EmoticonsEditText mContent;
    private RecyclerView mAttachView;
    private RecyclerView mThemeView;
    private ArrayList<String> mAttachList;
    /**
     * Zero means no theme; it matches the id of mEmptyTheme, so the placeholder cell shows as
     * selected by default.
     */
    private long mChooseThemeId;
    /**
     * A theme to preselect once the theme list arrives; it is cleared to zero after it has been
     * applied.
     */
    private long mTargetThemeId;
    private static final String KEY_PHOTO_LIST = "photo_list";
    private AttachAdapter mAttachAdapter;
    private View mPublishView;
    private LoadingDialog mLoadingDialog;
    /**
     * Request stamp compared by async callbacks; zero is written when the loading dialog is
     * cancelled.
     */
    private long mRequestTime;
    private ThemeAdapter mThemeAdapter;
    private ArrayList<ThemeLabel> mThemeList;
    /**
     * Placeholder label put at index 0 of mThemeList, letting the user pick no theme.
     */
    private ThemeLabel mEmptyTheme;
    private View mRootView;
    private EmoticonsKeyBoardCustomPopWindow mEmoticonsKeyBoardPopWindow;
    private PopupWindow mPublicWindow;
    /**
     * Spacer made visible while the emoticon popup is open and hidden again in onDismiss.
     */
    private View mKeyBoardHeight;
    /**
     * Department whose themes are listed and under which the topic is posted; without it the
     * screen redirects to area selection.
     */
    private String mDepartmentNo;

    public static void launch(Activity activity, long targetThemeId) {
        Intent i = new Intent(activity, AddTopicActivity.class);
        // Only positive ids are passed; processIntent reads 0 when the extra is absent, which
        // means no preselection.
        if (targetThemeId > 0) {
            i.putExtra(KEY_TARGET_THEME_ID, targetThemeId);
        }
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_topic);
        setTitle(R.string.topic);
        processIntent(getIntent(), savedInstanceState);
        // Must run before getThemeLabel, whose success callback inserts mEmptyTheme into the list.
        initEmptyTheme();
        initActionBar();
        mThemeView = (RecyclerView) findViewById(R.id.recyclerviwe_theme);
        mThemeAdapter = new ThemeAdapter();
        mThemeView.setLayoutManager(new AutoGridLayoutManager(this, 4));
        mThemeView.setAdapter(mThemeAdapter);
        mAttachView = (RecyclerView) findViewById(R.id.recyclerviwe_attach);
        mAttachAdapter = new AttachAdapter();
        mAttachView.setLayoutManager(new AutoGridLayoutManager(this, 3));
        mAttachView.setAdapter(mAttachAdapter);
        mContent = (EmoticonsEditText) findViewById(R.id.content);
        // Every edit re-evaluates whether the publish button is enabled.
        mContent.addTextChangedListener(this);
        mKeyBoardHeight = findViewById(R.id.keyboard_height);
        mRootView = findViewById(R.id.content_layout);
        findViewById(R.id.btn_face).setOnClickListener(this);
        // Called last because its callback uses mThemeAdapter and mContent, which are set up
        // above.
        getThemeLabel();
    }


    private void processIntent(Intent intent, Bundle savedInstanceState) {
        // An empty department number sends the user to pick an area and closes this screen.
        mDepartmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        if (TextUtils.isEmpty(mDepartmentNo)) {
            Intent i = new Intent(this, SelectAreaActivity.class);
            startActivity(i);
            finish();
        } else {
            // Restored state takes priority over the intent, so after recreation the chosen theme,
            // fetched themes and picked photos survive.
            if (savedInstanceState != null) {
                mChooseThemeId = savedInstanceState.getLong(KEY_CHOOSE_THEME_ID, 0);
                mTargetThemeId = savedInstanceState.getLong(KEY_TARGET_THEME_ID, 0);
                mThemeList = savedInstanceState.getParcelableArrayList(KEY_THEME_LIST);
                mAttachList = (ArrayList<String>) savedInstanceState.getSerializable(KEY_PHOTO_LIST);
            } else {
                mTargetThemeId = intent.getLongExtra(KEY_TARGET_THEME_ID, 0);
            }
            // Both lists are made non-null here because the adapters and publishTopic dereference
            // them directly.
            if (mThemeList == null) {
                mThemeList = new ArrayList<>();
            }
            if (mAttachList == null) {
                mAttachList = new ArrayList<>();
            }
        }
    }

    private void initActionBar() {
        mActionBarHost.getLeftBtn().findViewById(R.id.left_icon).setVisibility(View.GONE);
        mActionBarHost.setLeftText(getString(R.string.cancel));
        // The publish button view is kept so updateRightButton can enable or disable it.
        ActionBarHost.RightButton rightButton = new ActionBarHost.RightButton(getString(R.string.publish), 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                publishTopic();
            }
        });
        mPublishView = mActionBarHost.addRightButton(rightButton);
    }

    private void initEmptyTheme() {
        mEmptyTheme = new ThemeLabel();
        mEmptyTheme.id = 0;
        // Marks the placeholder as not hot; ThemeAdapter uses isHot() to show or hide the hot
        // badge.
        mEmptyTheme.isHot = -1;
        mEmptyTheme.name = getString(R.string.theme_empty);
        // Its description becomes the content hint when the placeholder is selected.
        mEmptyTheme.description = getString(R.string.topic_input_content_hint);
    }

    private void onTitleClick() {
        // The popup is built once and reused on later calls.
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
            mPublicWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.translucent)));
            mPublicWindow.setOutsideTouchable(true);
            mPublicWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // An outside touch closes the menu; returning false lets the touch be handled
                    // normally afterwards.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        mPublicWindow.dismiss();
                    }
                    return false;
                }
            });
        }
        mPublicWindow.showAsDropDown(mActionBarHost.getTopBar());
    }

    private void publishTopic() {
        // The text is trimmed, so whitespace-only content counts as empty.
        String content = mContent.getText().toString().trim();
        // Checks run in order: login, then non-empty content, then network; only when all pass is
        // anything sent.
        if (!user.isLogin()) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
        } else if (TextUtils.isEmpty(content)) {
            toastIfResumed(R.string.content_empty);
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
        } else if (CollectionUtils.isEmpty(mAttachList)) {
            // With no photos the upload goes straight out with a null attachment list, skipping
            // compression and the size checks.
            upload(RegexUtils.removeBlankBeforeEnter(content), mChooseThemeId, null);
        } else {
            compressAttachAndUpload(RegexUtils.removeBlankBeforeEnter(content), mChooseThemeId);
        }
    }

    private void compressAttachAndUpload(final String content, final long themeId) {
        showDialog();
        // A new stamp is taken here; the loading dialog's cancel resets it to zero, which stops
        // the loop and drops the result.
        mRequestTime = System.currentTimeMillis();
        final long requestTIme = mRequestTime;
        final ArrayList<UploadAttach> mUploadList = new ArrayList<>();
        final ArrayList<String> mPathList = new ArrayList<>();
        // The paths are copied so that later edits to mAttachList on the UI thread do not change
        // the list being iterated.
        mPathList.addAll(mAttachList);
        new Thread() {
            @Override
            public void run() {
                for (String path : mPathList) {
                    // Checked before each file so a cancel or finish stops further compression; a
                    // null result from the compressor is still added and reported later by upload.
                    if (!AddTopicActivity.this.isFinishing() && requestTIme == mRequestTime) {
                        mUploadList.add(CompressAttach.compressToUploadAttach(path));
                    }
                }
                if (!AddTopicActivity.this.isFinishing() && requestTIme == mRequestTime) {
                    // Posts back to the main thread, where dialogs and views may be touched.
                    App.getApplication().post(new Runnable() {
                        @Override
                        public void run() {
                            AddTopicActivity.this.dismissDialog();
                            upload(content, themeId, mUploadList);
                        }
                    });
                }

            }
        }.start();
    }

    /**
     * Validates compressed attachments, stamps a new request, attaches the current GPS position if
     * available and posts the topic.
     */
    private void upload(final String content, final long themeId, ArrayList<UploadAttach> attach) {
        if (attach != null) {
            long totalSize = 0;
            for (int i = 0; i < attach.size(); i++) {
                // A failed compression is reported with a 1-based index, e.g. a null at index 2
                // shows image 3, and nothing is sent.
                if (attach.get(i) == null) {
                    toastIfResumed(getString(R.string.errcode_compress_image, i + 1));
                    return;
                }
                totalSize += attach.get(i).size;
            }
            // The limit is 5 MiB, 5,242,880 bytes, summed over all files; three files of 2 MiB
            // each total 6,291,456 and are rejected.
            if (totalSize > 5 * 1024 * 1024) {
                toastIfResumed(R.string.errcode_attach_overflowwer);
                return;
            }
        }
        // This new stamp supersedes the one taken during compression, so only this upload's
        // callback can act.
        mRequestTime = System.currentTimeMillis();
        final long requestTime = mRequestTime;
        // Coordinates stay at 0,0 when the GPS service is not running.
        Gps gps = new Gps(0, 0);
        if (GpsService.isRunning()) {
            gps.setWgLat(GpsService.getLat());
            gps.setWgLon(GpsService.getLon());
        }
        // Longitude is passed before latitude.
        API.addTopic(this, gps.getWgLon(), gps.getWgLat(), content, mDepartmentNo, themeId, attach, new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
            }

            @Override
            public void onSuccess(BooleanResponse response) {
                // Ignores the reply if the screen is closing or a newer request or a cancel
                // changed the stamp.
                if (!isFinishing() && requestTime == mRequestTime) {
                    // Success needs both a successful response and a true module value; anything
                    // else shows the server's error message.
                    if (response.isSuccess() && response.response.getModule()) {
                        toastIfResumed(R.string.add_information_success);
                        EventTopicAdded event = new EventTopicAdded();
                        event.themeId = themeId;
                        // Listeners are told which theme got the new topic, and a page-change
                        // event is posted before moving to the main screen.
                        EventBus.getDefault().post(event);
                        EventBus.getDefault().post(new EventChangeThemePage(-1, 2));
                        Intent topic = new Intent(AddTopicActivity.this, MainActivity.class);
                        // CLEAR_TOP brings back an existing MainActivity, and the extra selects
                        // the tab to show.
                        topic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        topic.putExtra("target", "tab_square");
                        startActivity(topic);
                        AddTopicActivity.this.finish();
                    } else {
                        AddTopicActivity.this.toastIfResumed(response.getErrorMessage());
                        // On this error code the login screen is opened in addition to the toast.
                        if ("IOE100-01".equals(response.getErrorCode())) {
                            startActivity(new Intent(AddTopicActivity.this,LoginActivity.class));
                        }
                    }
                }
            }
        });
    }


    private void showDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            // Back key cancels the dialog but a touch outside does not.
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    // Resetting the stamp to zero makes pending compression and upload callbacks
                    // see a mismatch and do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the publish button state when the screen returns to the foreground, since
        // onCreate does not set it.
        updateRightButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateRightButton();
    }

    private void updateRightButton() {
        String content = mContent.getText().toString().trim();
        // Enabled only for non-blank text; e.g. three spaces trim to length 0 and disable
        // publishing.
        if (content.length() > 0) {
            mPublishView.setEnabled(true);
        } else {
            mPublishView.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_face:
                // The emoticon popup is created once, bound to mContent so picked emoticons go
                // into the post text.
                if (mEmoticonsKeyBoardPopWindow == null) {
                    mEmoticonsKeyBoardPopWindow = new EmoticonsKeyBoardCustomPopWindow(this);
                    mEmoticonsKeyBoardPopWindow.setOnDismissListener(this);
                    mEmoticonsKeyBoardPopWindow.setBuilder(EmoticonsUtils.getBuilder(this));
                    mEmoticonsKeyBoardPopWindow.setEditText(mContent);
                }
                mEmoticonsKeyBoardPopWindow.showPopupWindow(mRootView);
                // The spacer stays visible until the popup's dismiss callback hides it.
                mKeyBoardHeight.setVisibility(View.VISIBLE);
                break;
            // These cases come from the publish menu popup; each closes it, and add_clue also
            // switches to the clue screen and closes this one.
            case R.id.menu_publish:
                mPublicWindow.dismiss();
                break;
            case R.id.add_clue:
                mPublicWindow.dismiss();
                AddClueActivity.launch(this, 0);
                finish();
                break;
            case R.id.add_topic:
                mPublicWindow.dismiss();
                break;
            case R.id.cancel:
                mPublicWindow.dismiss();
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open emoticon popup; a second one leaves the screen.
        if (mEmoticonsKeyBoardPopWindow != null && mEmoticonsKeyBoardPopWindow.isShowing()) {
            mEmoticonsKeyBoardPopWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDismiss() {
        mKeyBoardHeight.setVisibility(View.GONE);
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
     * Shows picked photos with delete buttons and, while fewer than six photos exist, one trailing
     * add cell.
     */
    class AttachAdapter extends RecyclerView.Adapter<AttachHolder> implements View.OnClickListener {

        @Override
        public AttachHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AddTopicActivity.this).inflate(R.layout.item_image_view, parent, false);
            RemoteImageView remoteImageView = (RemoteImageView) view.findViewById(R.id.image_view);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) remoteImageView.getLayoutParams();
            // Makes each image as tall as a third of the screen width to suit three columns; a
            // 1080 pixel wide screen gives 360.
            lp.height = getResources().getDisplayMetrics().widthPixels / 3;
            remoteImageView.setLayoutParams(lp);
            AttachHolder holder = new AttachHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final AttachHolder holder, final int position) {
            // The position just past the last photo is the add cell, which has no delete button.
            if (position == mAttachList.size()) {
                holder.remoteImageView.setScaleType(ImageView.ScaleType.CENTER);
                holder.remoteImageView.setImageResource(R.drawable.add_photo);
                holder.delete.setVisibility(View.GONE);
            } else {
                holder.remoteImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.remoteImageView.setImageUri(mAttachList.get(position));
                holder.delete.setVisibility(View.VISIBLE);
            }
            // Positions are stored in tags so the shared click handler knows which cell was
            // tapped.
            holder.remoteImageView.setTag(R.id.position, position);
            holder.remoteImageView.setOnClickListener(this);
            holder.delete.setTag(R.id.position, position);
            holder.delete.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            // Empty list gives 1, the add cell only; 2 photos give 3; 6 photos give 6 with no add
            // cell because the minimum caps it.
            return CollectionUtils.isEmpty(mAttachList) ? 1 : Math.min(MAX_ATTACH, mAttachList.size() + 1);
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.position);
            switch (v.getId()) {
                case R.id.image_view:
                    if (position == mAttachList.size()) {
                        // Request code 0 matches onActivityResult, and the pick limit is the
                        // remaining room, e.g. 4 photos leave 2.
                        PhotoGridActivity.launchForPick(AddTopicActivity.this, 0, MAX_ATTACH - mAttachList.size());
                    } else {
                        PhotoPreviewActivity.launch(AddTopicActivity.this, mAttachList, position);
                    }
                    break;
                case R.id.delete:
                    // The full refresh after the removal notice rebinds every cell so the stored
                    // position tags match the shortened list.
                    mAttachList.remove(position);
                    mAttachAdapter.notifyItemRemoved(position);
                    mAttachAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only results from the photo picker, request code 0, are handled; each photo's path
            // is appended to the attachments.
            if (requestCode == 0) {
                ArrayList<Photo> photoList = (ArrayList<Photo>) data.getSerializableExtra("photo_list");
                for (Photo photo : photoList) {
                    mAttachList.add((photo.imgPath));
                }
                mAttachAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_CHOOSE_THEME_ID, mChooseThemeId);
        outState.putLong(KEY_TARGET_THEME_ID, mTargetThemeId);
        // Lists are saved only when non-empty; processIntent replaces a missing entry with a new
        // empty list.
        if (!CollectionUtils.isEmpty(mAttachList)) {
            outState.putSerializable(KEY_PHOTO_LIST, mAttachList);
        }
        if (!((CollectionUtils.isEmpty(mThemeList)))) {
            outState.putParcelableArrayList(KEY_THEME_LIST, mThemeList);
        }

    }

    private void getThemeLabel() {
        // A list restored from saved state is reused, so the server is only asked when the list is
        // empty.
        if (CollectionUtils.isEmpty(mThemeList)) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                toastIfResumed(R.string.errcode_network_unavailable);
            } else {
                // The department number is captured so a reply for a department that has since
                // changed is discarded.
                final String departmentNo = mDepartmentNo;
                API.getThemeByDepartmentNo(this, departmentNo, 5, new SimpleResponseListener<ThemeLabelResponse>() {
                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        toastIfResumed(error.getErrorMsg());
                    }

                    @Override
                    public void onSuccess(ThemeLabelResponse response) {
                        if (!isFinishing() && departmentNo.equals(mDepartmentNo)) {
                            if (response.isSuccess()) {
                                mThemeList.clear();
                                List<ThemeLabel> list = response.response.getModule();
                                // The placeholder is added only when the server returns themes, so
                                // an empty reply leaves the grid empty.
                                if (!CollectionUtils.isEmpty(list)) {
                                    mThemeList.add(0, mEmptyTheme);
                                    mThemeList.addAll(list);
                                }
                                // A launch-time target wins once and is then cleared, so a later
                                // reload keeps the user's own choice instead.
                                if (mTargetThemeId > 0) {
                                    setThemeById(mTargetThemeId);
                                    mTargetThemeId = 0;
                                } else {
                                    setThemeById(mChooseThemeId);
                                }
                            } else {
                                toastIfResumed(response.getErrorMessage());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Selects the theme with the given id and uses its description as the content hint; if no
     * theme matches, the selection falls back to 0 and the hint is left unchanged.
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
        }
        mChooseThemeId = 0;
        mThemeAdapter.notifyDataSetChanged();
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
     * Lists the themes, marks the one whose id equals mChooseThemeId as selected and shows the hot
     * badge where flagged.
     */
    class ThemeAdapter extends RecyclerView.Adapter<ThemeHolder> implements View.OnClickListener {
        @Override
        public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ThemeHolder holder = new ThemeHolder(LayoutInflater.from(AddTopicActivity.this).inflate(R.layout.item_theme_label, parent, false));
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
            // Tapping a label, including the placeholder with id 0, selects it; the full refresh
            // moves the selected highlight to the new cell.
            mChooseThemeId = mThemeList.get(position).id;
            mContent.setHint(mThemeList.get(position).description);
            this.notifyDataSetChanged();
        }
    }
}
