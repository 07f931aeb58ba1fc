/*
 * Collects a feedback text plus picked photos and submits them through API.addFeedback. Text edits
 * drive updateRightButton, which enables the commit button only while trimmed text exists. commit
 * checks login, text and network, then either uploads at once or hands the photo paths to a
 * background thread that compresses them and posts back to the main thread for the upload. The
 * mRequestTime field is a token shared by that thread, the loading dialog's cancel handler and the
 * response callback: work whose captured copy no longer matches it drops its result. The photo
 * paths live in mAttachList, are saved across recreation and back the grid adapter.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.LoadingDialog;
import com.aldelin.photopicker.Photo;
import com.aldelin.photopicker.PhotoGridActivity;
import com.aldelin.photopicker.PhotoPreviewActivity;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.UploadAttach;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.CompressAttach;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;
import com.aldelin.volunteer.hexi.widget.AutoGridLayoutManager;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import java.util.ArrayList;

public class FeedbackActivity extends ActionBarActivity implements
        TextWatcher {

    /**
     * Used as the grid's span count and as the tile cap; the add tile counts against it, so with
     * three photos it disappears.
     */
    private static final int MAX_ATTACH = 3;

    private TextView question;

    private TextView hisfeed;

    private View mPublishView;

    private RecyclerView mAttachView;

    private ArrayList<String> mAttachList;

    private AttachAdapter mAttachAdapter;

    private EditText mContent;
    /**
     * Timestamp of the latest request; set to 0 when the loading dialog is cancelled, so pending
     * work sees a mismatch.
     */
    private long mRequestTime;
    private static final String KEY_PHOTO_LIST = "photo_list";
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.feedback);
        // Must run before the adapter is created and bound, since getItemCount and
        // onBindViewHolder read mAttachList.
        processIntent(getIntent(), savedInstanceState);
        initActionBar();
        mAttachView = (RecyclerView) findViewById(R.id.recyclerviwe_attach);
        mAttachAdapter = new AttachAdapter();
        mAttachView.setLayoutManager(new AutoGridLayoutManager(this,
                MAX_ATTACH));
        mAttachView.setAdapter(mAttachAdapter);

        mContent = (EditText) findViewById(R.id.content);
        mContent.addTextChangedListener(this);
        question = (TextView) findViewById(R.id.tv_question);
        hisfeed = (TextView) findViewById(R.id.tv_hisfeed);
        // 查看常见问题
        question.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                BrowserActivity.launch(FeedbackActivity.this,
                        getString(R.string.faq),
                        API.getRealCenterUrl(
                                "/mobilehtml/commonProblem/comProblem.html")
                );
            }
        });
        //我的建议
        hisfeed.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                if (user.checkLogin(FeedbackActivity.this)) {
                    startActivity(new Intent(FeedbackActivity.this,
                            HisFeedBackListActivity.class)
                    );
                }
            }
        });
    }

    /**
     * Restores the photo paths saved by onSaveInstanceState; on first launch, or when nothing was
     * saved because the list was empty, it falls back to a new empty list so later code never sees
     * null. The intent argument is not read.
     */
    private void processIntent(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mAttachList = (ArrayList<String>) savedInstanceState.getSerializable(
                    KEY_PHOTO_LIST);
        }
        if (mAttachList == null) {
            mAttachList = new ArrayList<>();
        }
    }

    private void initActionBar() {
        ActionBarHost.RightButton rightButton = new ActionBarHost.RightButton(getString(R.string.commit),
                0,
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        commit();
                    }
                });
        // Kept so updateRightButton can enable or disable the commit button.
        mPublishView = mActionBarHost.addRightButton(rightButton);
    }

    /**
     * Checks run in order: login first (opens LoginActivity with no toast), then non-blank text,
     * then connectivity; only then does it choose between a direct upload with no attachments and
     * compressing first.
     */
    private void commit() {
        String content = mContent.getText().toString().trim();
        if (!user.isLogin()) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
        } else if (TextUtils.isEmpty(content)) {
            toastIfResumed(R.string.content_empty);
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
        } else if (CollectionUtils.isEmpty(mAttachList)) {
            upload(content, null);
        } else {
            compressAttachAndUpload(content);
        }
    }

    private void compressAttachAndUpload(final String content) {
        showDialog();
        mRequestTime = System.currentTimeMillis();
        // Captured copy of the token; the worker compares it with the field to learn whether the
        // dialog was cancelled or a newer request started.
        final long requestTIme = mRequestTime;
        final ArrayList<UploadAttach>
                mUploadList =
                new ArrayList<>();
        final ArrayList<String>
                mPathList =
                new ArrayList<>();
        // Snapshot of the paths, so the worker does not iterate mAttachList while the UI thread
        // may add or remove entries.
        mPathList.addAll(mAttachList);
        new Thread() {
            @Override
            public void run() {
                for (String path : mPathList) {

                    // Checked for each file so a cancel or finish stops further compression;
                    // skipped files leave mUploadList shorter.
                    if (!isFinishing() && requestTIme == mRequestTime) {
                        mUploadList.add(CompressAttach.compressToUploadAttach(
                                path));
                    }
                }
                if (!isFinishing() && requestTIme == mRequestTime) {
                    // Posts back to the main thread because dismissDialog and upload touch views
                    // and toasts.
                    App.getApplication().post(new Runnable() {
                        @Override public void run() {
                            dismissDialog();
                            upload(content, mUploadList);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * A null attach means no attachments and skips validation. Otherwise every entry must be
     * non-null (a failed compression is reported by its 1-based index, e.g. the second photo gives
     * 2), and the sizes must total at most 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private void upload(String content, final ArrayList<UploadAttach> attach) {
        if (attach != null) {
            long totalSize = 0;
            for (int i = 0; i < attach.size(); i++) {
                if (attach.get(i) == null) {
                    toastIfResumed(getString(R.string.errcode_compress_image,
                            i + 1));
                    return;
                }
                totalSize += attach.get(i).size;
            }
            if (totalSize > 5 * 1024 * 1024) {
                toastIfResumed(R.string.errcode_attach_overflowwer);
                return;
            }
        }
        // Fresh token for the network request; a response that arrives after a newer request or
        // after finish is ignored in onSuccess.
        mRequestTime = System.currentTimeMillis();
        final long requestTime = mRequestTime;
        API.addFeedback(this, user.getMobile(), content, attach,
                new SimpleResponseListener<BooleanResponse>() {
                    @Override public void onError(HError error) {
                        super.onError(error);
                        toastIfResumed(error.getErrorMsg());
                    }

                    @Override public void onSuccess(BooleanResponse response) {
                        if (isFinishing() || requestTime != mRequestTime) {
                            return;
                        }
                        // Success needs both the response flag and a true module value; only then
                        // is the page closed.
                        if (response.isSuccess() && response.response.getModule()) {
                            toastIfResumed(R.string.add_information_success);
                            finish();
                        } else {
                            toastIfResumed(response.getErrorMessage());
                            // When the error code equals this value, the login screen opens after
                            // the message is shown.
                            if ("IOE100-01".equals(response.getErrorCode())) {
                                startActivity(new Intent(FeedbackActivity.this,
                                        LoginActivity.class));
                            }
                        }
                    }
                });
    }

    private void showDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            // The back key can cancel the dialog, which zeroes mRequestTime so the compression
            // thread stops and never posts the upload.
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialog) {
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

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the button on every resume, since text may already be present, e.g. after
        // recreation.
        updateRightButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 0 is the one passed to PhotoGridActivity.launchForPick in
                // AttachAdapter.onClick; picked paths are appended to the current list.
                case 0:
                    ArrayList<Photo>
                            photoList =
                            (ArrayList<Photo>) data.getSerializableExtra(
                                    "photo_list");
                    for (Photo photo : photoList) {
                        mAttachList.add(photo.imgPath);
                    }
                    mAttachAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty list is not saved; processIntent then creates a new one.
        if (!CollectionUtils.isEmpty(mAttachList)) {
            outState.putSerializable(KEY_PHOTO_LIST, mAttachList);
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable s) {
        updateRightButton();
    }

    /**
     * Whitespace-only text counts as empty, matching the trim in commit.
     */
    private void updateRightButton() {
        String content = mContent.getText().toString().trim();
        if (content.length() > 0) {
            mPublishView.setEnabled(true);
        } else {
            mPublishView.setEnabled(false);
        }
    }

    class AttachHolder extends RecyclerView.ViewHolder {

        View delete;

        RemoteImageView remoteImageView;

        public AttachHolder(View itemView) {
            super(itemView);
            remoteImageView = (RemoteImageView) itemView.findViewById(
                    R.id.image_view);
            delete = itemView.findViewById(R.id.delete);
        }
    }

    /**
     * Shows one tile per photo path plus a trailing add tile while fewer than MAX_ATTACH photos
     * exist. A tile's position doubles as its index into mAttachList and reaches click handling
     * through the R.id.position tag.
     */
    class AttachAdapter extends RecyclerView.Adapter<AttachHolder>
            implements View.OnClickListener {

        @Override
        public AttachHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
            View
                    v =
                    LayoutInflater.from(FeedbackActivity.this)
                            .inflate(R.layout.item_image_view, viewGroup, false);
            RemoteImageView
                    remoteImageView =
                    (RemoteImageView) v.findViewById(R.id.image_view);
            RelativeLayout.LayoutParams
                    lp =
                    (RelativeLayout.LayoutParams) remoteImageView.getLayoutParams();
            // Tile height is a third of the screen width, e.g. 1080 px wide gives 360 px.
            lp.height = getResources().getDisplayMetrics().widthPixels
                    / 3;
            remoteImageView.setLayoutParams(lp);
            AttachHolder holder = new AttachHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(AttachHolder holder, int position) {
            // The position just past the last path is the add tile.
            if (position == mAttachList.size()) {
                holder.remoteImageView.setScaleType(ImageView.ScaleType.CENTER);
                holder.remoteImageView.setImageResource(R.drawable.add_photo);
                holder.delete.setVisibility(View.GONE);
            } else {
                holder.remoteImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.remoteImageView.setImageUri(mAttachList.get(position));
                holder.delete.setVisibility(View.VISIBLE);
            }
            // Position tags are rewritten on every bind, so clicks use current indexes after
            // removals.
            holder.remoteImageView.setTag(R.id.position, position);
            holder.remoteImageView.setOnClickListener(this);
            holder.delete.setTag(R.id.position, position);
            holder.delete.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            // E.g. 0 paths gives 1 (the add tile only), 2 paths give min(3, 3) = 3, and 3 paths
            // give min(3, 4) = 3 with no add tile.
            return CollectionUtils.isEmpty(mAttachList) ? 1
                    : Math.min(MAX_ATTACH, mAttachList.size() + 1);
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.position);
            switch (v.getId()) {
                case R.id.image_view:
                    if (position == mAttachList.size()) {
                        // Asks for at most the remaining slots, e.g. with one photo the picker
                        // allows 2; the result returns with request code 0.
                        PhotoGridActivity.launchForPick(FeedbackActivity.this,
                                0,
                                MAX_ATTACH - mAttachList.size());
                    } else {
                        PhotoPreviewActivity.launch(FeedbackActivity.this,
                                mAttachList,
                                position);
                    }
                    break;
                case R.id.delete:
                    mAttachList.remove(position);
                    mAttachAdapter.notifyItemRemoved(position);
                    // Full refresh after the removal, so shifted tiles rebind with new position
                    // tags and the add tile can reappear.
                    mAttachAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
