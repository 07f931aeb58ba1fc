/*
 * Shows a paged, pull-to-refresh list of clue items for one theme and lets the user praise,
 * comment on, open, manage, view the images of and play the voice note of each item. The theme id
 * and name travel in the launching Intent, are read in onCreate, and every page request uses that
 * id. The adapter's pull and lazy callbacks feed loadPublicPageData, whose response fills or fails
 * the adapter through onDataSuccess and onDataError. ClueThemeAdapter binds each row and holds the
 * click handlers, while the activity keeps one shared sound player and one span builder for all
 * rows. Event-bus handlers patch or remove loaded items when they change elsewhere.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.photopicker.PhotoPreviewActivity;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AttachFile;
import com.aldelin.volunteer.hexi.api.entity.Information;
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.InformationVoListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.dialog.ClueOperationDialog;
import com.aldelin.volunteer.hexi.eventbus.EventClueChanged;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.media.RemoteSoundPlayer;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ClueThemeListActivity extends ActionBarActivity {

    /**
     * Intent extra keys shared by getIntent (writer) and processIntent (reader), so both must keep
     * using these constants.
     */
    private static final String THEME_ID = "theme_id";
    private static final String THEME_NAME = "theme_name";
    private PtrLazyLoadAdapter<InformationVo> adapter;
    /**
     * A single player shared by all rows; playVoice replaces it and onPause stops it, so at most
     * one clip is tracked at a time.
     */
    private RemoteSoundPlayer remoteSoundPlayer;
    /**
     * Created lazily together with mSpanBuilder in setContextText and reused for every row.
     */
    private ForegroundColorSpan mColorSpan;
    private SpannableStringBuilder mSpanBuilder;
    /**
     * Holds -1 when the Intent carried no positive id; loadPublicPageData treats -1 as "do not
     * request".
     */
    private long mThemeId;
    private String mThemeName;
    private PtrLazyListView ptrLazyListView;

    public static void start(Activity activity, long themeId, String themeName) {
        activity.startActivity(getIntent(activity, themeId, themeName));
    }

    /**
     * A themeId of 0 or less is left out of the Intent, so processIntent falls back to -1. For
     * example, themeId 0 gives mThemeId -1 and no page is ever requested. The name is always put,
     * even when null.
     */
    public static Intent getIntent(Context context, long themeId, String themeName) {
        Intent intent = new Intent(context, ClueThemeListActivity.class);
        if (themeId > 0) {
            intent.putExtra(THEME_ID, themeId);
        }
        intent.putExtra(THEME_NAME, themeName);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // processIntent must run before setTitle and initView: the title uses mThemeName, and
        // initView ends with resetAndLoad, whose page callbacks read mThemeId.
        needSession();
        setContentView(R.layout.activity_theme_list);
        processIntent(getIntent());
        setTitle(mThemeName);
        initView();
    }

    private void processIntent(Intent intent) {
        mThemeId = intent.getLongExtra(THEME_ID, -1L);
        mThemeName = intent.getStringExtra(THEME_NAME);
    }

    private void initView() {
        // The shared top-bar image is repurposed here as the "add clue" button for the current
        // theme.
        ImageView mImageView = (ImageView) findViewById(R.id.topic_create);
        mImageView.setImageResource(R.drawable.square_clue_create);
        mImageView.setOnClickListener(onAddClueClick);
        ptrLazyListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list_view);
        adapter = new ClueThemeAdapter(this, ptrLazyListView);
        // Each request asks for 10 rows; the adapter passes pageNo and this size back into onPull
        // and onLazy.
        adapter.setPageSize(10);
        // Pull (refresh) and lazy (next page) both go to the same loader; only the flag differs,
        // and it decides later whether rows replace or extend the list.
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onPull(int pageNo, int pageSize) {
                loadPageData(pageNo, pageSize, true);
            }

            @Override
            public void onLazy(int pageNo, int pageSize) {
                loadPageData(pageNo, pageSize, false);
            }
        });
        ptrLazyListView.setAdapter(adapter);
        // Set last, after the listener and setAdapter, so that any load it triggers already has a
        // listener and a bound list view.
        adapter.resetAndLoad();
    }

    private void loadPageData(int pageNo, int pageSize, boolean pull) {
        loadPublicPageData(pageNo, pageSize, pull);
    }

    private void loadPublicPageData(final int pageNo, final int pageSize, final boolean pull) {
        // With the -1 sentinel no request is made, and the adapter gets neither data nor an error
        // callback for this page.
        if (mThemeId == -1) {
            return;
        }
        // The request combines the logged-in user's id, the application's area department number
        // and the theme id as a string with the paging values; both callbacks pass on the pull
        // flag.
        API.getClueList(ClueThemeListActivity.this, user.getId(), App.getApplication().getAreaSpecialEntity().departmentNo, Long.toString(mThemeId), pageNo, pageSize, new SimpleResponseListener<InformationVoListResponse>() {
            @Override
            public void onSuccess(InformationVoListResponse response) {
                onDataSuccess(response, pull);
            }

            @Override
            public void onError(HError error) {
                onDataError(pull);
            }
        });
    }

    private void onDataSuccess(InformationVoListResponse response, boolean pull) {
        // A reply that arrived but reports failure takes the same path as a transport error.
        if (response.isSuccess()) {
            // The total is set before the rows are filled, so the adapter knows the full count
            // when the new page is appended.
            adapter.setTotal(response.response.getModule().total);
            // pull replaces the list with this page; otherwise the rows are added after the pages
            // already loaded.
            if (pull) {
                adapter.fillPullData(response.response.getModule().rows);
            } else {
                adapter.fillLazyData(response.response.getModule().rows);
            }
        } else {
            onDataError(pull);
        }
    }

    /**
     * Routes the failure to the callback that matches the kind of load that failed, so the adapter
     * ends the right loading state.
     */
    private void onDataError(boolean pull) {
        if (pull) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }
    /**
     * Opens the create screen for the current theme id, which may be -1 when none was passed.
     */
    private View.OnClickListener onAddClueClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddClueActivity.launch(ClueThemeListActivity.this, mThemeId);
        }
    };

    /**
     * Binds item_clue rows from InformationVo and gives each row's views shared listeners that
     * read their item from the view tag set in getView.
     */
    public class ClueThemeAdapter extends PtrLazyLoadAdapter<InformationVo> {
        /**
         * The voice button's tag is the first voice AttachFile, set in getView. Its first child is
         * cast to the icon that playVoice animates, so the layout must keep that ImageView first.
         */
        private View.OnClickListener onVoiceClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachFile voiceFile = (AttachFile) v.getTag();
                if (voiceFile == null || voiceFile.physicsFullFileName == null) {
                    return;
                }
                ImageView palyIcon = (ImageView) ((LinearLayout) v).getChildAt(0);
                playVoice(voiceFile, palyIcon);
            }
        };
        /**
         * Builds the preview list from every image attachment, not just the three thumbnails. For
         * example, with 5 images, tapping the third thumbnail opens a 5-path preview at index 2.
         */
        private View.OnClickListener imageOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ImageClickTag tag = (ImageClickTag) v.getTag();
                ArrayList<String> bigImagePathList = new ArrayList<>(tag.info.imgAttachFiles.size());
                for (AttachFile file : tag.info.imgAttachFiles) {
                    bigImagePathList.add(file.physicsFullFileName);
                }
                PhotoPreviewActivity.launch(ClueThemeListActivity.this, bigImagePathList, tag.clickIndex);
            }
        };
        /**
         * praiseState 0 means not yet praised; any other value only shows the "already praised"
         * toast. Nothing runs unless the login check passes.
         */
        private View.OnClickListener onPraiseClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.checkLogin(ClueThemeListActivity.this)) {
                    final InformationVo infoVo = (InformationVo) v.getTag();
                    if (infoVo.praiseState == 0) {
                        doPraise(infoVo);
                    } else {
                        ToastUtil.toast(ClueThemeListActivity.this, R.string.praise_already);
                    }
                }
            }
        };
        /**
         * On a confirmed success the item is updated locally (state set to 1, count plus one) and
         * the list redrawn, with no reload.
         */
        private void doPraise(final InformationVo infoVo) {
            API.addInformationPraise(ClueThemeListActivity.this, infoVo.information.id, user.getId(), new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    // The reply may arrive after the activity has begun finishing; in that case
                    // the result is dropped.
                    if (!isFinishing()) {
                        // Success needs both the response flag and a true module value; otherwise
                        // the server's message is shown.
                        if (response.isSuccess() && response.response.getModule().booleanValue()) {
                            infoVo.praiseState = 1;
                            infoVo.information.praiseNum++;
                            adapter.notifyDataSetChanged();
                            ToastUtil.toast(ClueThemeListActivity.this, R.string.praise_success);
                        } else {
                            toastIfResumed(response.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(HError error) {
                    // With no network a fixed message is shown; otherwise the error's own message
                    // goes through toastIfResumed.
                    if (!NetworkUtils.isNetworkAvailable(ClueThemeListActivity.this)) {
                        ToastUtil.toast(ClueThemeListActivity.this, R.string.errcode_network_unavailable);
                    } else {
                        toastIfResumed(error.getErrorMsg());
                    }
                }
            });
        }
        private View.OnClickListener onCommentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.checkLogin(ClueThemeListActivity.this)) {
                    InformationVo infoVo = (InformationVo) v.getTag();
                    // Opens the detail screen for this item's id; the call differs from
                    // onItemClickListener only in its fifth argument, true here.
                    ClueDetailActivity.launch(ClueThemeListActivity.this, null, String.valueOf(infoVo.information.id), false, true, 0, 0, null);
                }
            }
        };
        private View.OnClickListener onOperationClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final InformationVo informationVo = (InformationVo) view.getTag();
                if (informationVo != null) {
                    // The dialog reports results back; both handlers edit the captured item in the
                    // loaded list rather than reloading.
                    ClueOperationDialog dialog = new ClueOperationDialog(ClueThemeListActivity.this, informationVo, new ClueOperationDialog.OperationListener(){

                        @Override
                        public void onDeleteSuccess(int informType) {
                            // Removal is by object identity within the current list; when it
                            // empties, the empty-state text replaces the rows.
                            adapter.getList().remove(informationVo);
                            adapter.notifyDataSetChanged();
                            if (adapter.getCount() == 0) {
                                adapter.setEmptyStatus(R.string.no_data_center);
                            }
                            ToastUtil.toast(ClueThemeListActivity.this, R.string.delete_success);
                        }

                        @Override
                        public void onConcernSuccess(boolean isConcerned) {
                            // Concern state and count are flipped locally to match the result: on
                            // becomes 1 and plus one, off becomes 0 and minus one.
                            if (isConcerned) {
                                informationVo.concernState = 1;
                                informationVo.information.concernNum++;
                                ToastUtil.toast(ClueThemeListActivity.this, R.string.concern_success);
                            } else {
                                informationVo.concernState = 0;
                                informationVo.information.concernNum--;
                                ToastUtil.toast(ClueThemeListActivity.this, R.string.cancel_concern_success);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }
            }
        };
        public ClueThemeAdapter(Context context, PtrLazyListView listView) {
            super(context, listView);
        }

        /**
         * Rows are recycled through the ViewHolder stored as the view tag, so every view whose
         * state depends on the item is reset on each bind below. A leftover thumbnail or voice
         * button from a previous item would otherwise stay visible.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_clue, null);
                viewHolder = new ViewHolder();
                viewHolder.rootView = convertView.findViewById(R.id.root_view);
                viewHolder.userHead = (RemoteCircleImageView) convertView.findViewById(R.id.user_head);
                viewHolder.vIcon = (ImageView) convertView.findViewById(R.id.v_icon);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.title);
                viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                viewHolder.time = (TextView) convertView.findViewById(R.id.publish_time);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                viewHolder.officialCommentNum = (TextView) convertView.findViewById(R.id.official_comment);
                viewHolder.commentCount = (TextView) convertView.findViewById(R.id.comment_num);
                viewHolder.praiseCount = (TextView) convertView.findViewById(R.id.praise_num);
                viewHolder.operationButton = convertView.findViewById(R.id.operation_button);
                viewHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
                viewHolder.image1 = (RemoteImageView) convertView.findViewById(R.id.image_1);
                viewHolder.image2 = (RemoteImageView) convertView.findViewById(R.id.image_2);
                viewHolder.image3 = (RemoteImageView) convertView.findViewById(R.id.image_3);
                viewHolder.voiceLayout = convertView.findViewById(R.id.voice_btn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final InformationVo informationVo = getItem(position);
            // The same item object is tagged onto every clickable view, so each shared listener
            // finds the row's item without a position lookup.
            viewHolder.rootView.setTag(informationVo);
            viewHolder.rootView.setOnClickListener(onItemClickListener);
            Information information = informationVo.information;
            if (information != null) {
                viewHolder.userName.setText(information.nickName);
                setContextText(viewHolder.content, informationVo.themeContentName, information.contentText);
                // reSubmitDate is shown as, for example, "2020-01-31 14:05" under this pattern.
                viewHolder.time.setText(TimeUtils.parse(information.reSubmitDate, "yyyy-MM-dd HH:mm"));
                // Status color and label both come from the pair (state, reSubmit), so a
                // resubmitted item can look different from one in the same state that was never
                // resubmitted.
                viewHolder.status.setBackgroundColor(ActivityCompat.getColor(ClueThemeListActivity.this, Information.getStateColorRes(information.state, information.reSubmit)));
                viewHolder.status.setText(Information.getStateStringRes(information.state, information.reSubmit));
                viewHolder.officialCommentNum.setText(getString(R.string.offical_reply_num, information.officialReplyNum));
                viewHolder.commentCount.setText(getString(R.string.comment_num, information.commentNum));
                viewHolder.praiseCount.setText(getString(R.string.praise_num, information.praiseNum));
            }
            viewHolder.operationButton.setTag(informationVo);
            viewHolder.operationButton.setOnClickListener(onOperationClick);
            viewHolder.praiseCount.setTag(informationVo);
            viewHolder.praiseCount.setOnClickListener(onPraiseClick);
            viewHolder.commentCount.setTag(informationVo);
            viewHolder.commentCount.setOnClickListener(onCommentClick);
            if (informationVo.publishUserHeaderUrl != null) {
                viewHolder.userHead.setImageUri(informationVo.publishUserHeaderUrl);
            } else {
                viewHolder.userHead.setImageResource(R.drawable.icon_default_user_head);
            }
            if (informationVo.certifiedType > 0) {
                viewHolder.vIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.vIcon.setVisibility(View.GONE);
            }
            // A null or empty image list hides the whole strip; otherwise all three slots are
            // first set INVISIBLE so recycled ones are cleared.
            if (informationVo.imgAttachFiles == null || informationVo.imgAttachFiles.size() == 0) {
                viewHolder.imageLayout.setVisibility(View.GONE);
            } else {
                viewHolder.imageLayout.setVisibility(View.VISIBLE);
                // INVISIBLE keeps each slot's space. With two images, image3 stays invisible and
                // the two shown thumbnails keep their size and position.
                viewHolder.image1.setVisibility(View.INVISIBLE);
                viewHolder.image2.setVisibility(View.INVISIBLE);
                viewHolder.image3.setVisibility(View.INVISIBLE);
                // Binds up to three thumbnails in order; each tag records its index for the
                // preview. The loop stops after the third, so extra images appear only in the
                // preview.
                for (int i = 0; i < informationVo.imgAttachFiles.size(); i++) {
                    AttachFile imageFile = informationVo.imgAttachFiles.get(i);
                    if (i == 0) {
                        viewHolder.image1.setVisibility(View.VISIBLE);
                        viewHolder.image1.setTag(new ImageClickTag(informationVo, 0));
                        viewHolder.image1.setImageUri(imageFile.thumbnailImgUrl);
                        viewHolder.image1.setOnClickListener(imageOnClickListener);
                    } else if (i == 1) {
                        viewHolder.image2.setVisibility(View.VISIBLE);
                        viewHolder.image2.setTag(new ImageClickTag(informationVo, 1));
                        viewHolder.image2.setImageUri(imageFile.thumbnailImgUrl);
                        viewHolder.image2.setOnClickListener(imageOnClickListener);
                    } else if (i == 2) {
                        viewHolder.image3.setVisibility(View.VISIBLE);
                        viewHolder.image3.setTag(new ImageClickTag(informationVo, 2));
                        viewHolder.image3.setImageUri(imageFile.thumbnailImgUrl);
                        viewHolder.image3.setOnClickListener(imageOnClickListener);
                        break;
                    }
                }
            }
            // Only the first voice attachment is bound; without any, the voice button is hidden.
            if (informationVo.voiceAttachFiles == null || informationVo.voiceAttachFiles.size() <= 0) {
                viewHolder.voiceLayout.setVisibility(View.GONE);
            } else {
                viewHolder.voiceLayout.setVisibility(View.VISIBLE);
                viewHolder.voiceLayout.setTag(informationVo.voiceAttachFiles.get(0));
                viewHolder.voiceLayout.setOnClickListener(onVoiceClick);
            }
            return convertView;
        }

        /**
         * Any current clip is stopped and released before a new player is created, so starting
         * another row's voice ends the previous one.
         */
        private void playVoice(AttachFile attachFile, final ImageView voicePlayIcon) {
            if (remoteSoundPlayer != null) {
                remoteSoundPlayer.stop();
                remoteSoundPlayer.release();
            }
            remoteSoundPlayer = new RemoteSoundPlayer(attachFile.physicsFullFileName);
            remoteSoundPlayer.setPlayListener(new RemoteSoundPlayer.PlayListener() {
                @Override
                public void onStart(String mediaUrl, String localFilePath) {
                    // The play animation is set on the tapped row's icon when playback starts;
                    // stop and error both put back the static curve icon.
                    AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.voice_btn_play_anim);
                    if (drawable != null) {
                        voicePlayIcon.setImageDrawable(drawable);
                        drawable.start();
                    }
                }

                @Override
                public void onStop(String mediaUrl) {
                    voicePlayIcon.setImageResource(R.drawable.icon_thread_voice_reply_curve_one);
                }

                @Override
                public void onError(String mediaUrl) {
                    voicePlayIcon.setImageResource(R.drawable.icon_thread_voice_reply_curve_one);
                }
            });
            remoteSoundPlayer.start();
        }

        /**
         * Holds the views found once per inflated row, so recycled rows skip findViewById.
         */
        class ViewHolder {
            public View rootView;
            public TextView userName;
            public ImageView vIcon;
            public RemoteCircleImageView userHead;
            public TextView content;
            public TextView time;
            public TextView status;
            public TextView officialCommentNum;
            public TextView commentCount;
            public TextView praiseCount;
            public View operationButton;
            public LinearLayout imageLayout;
            public RemoteImageView image1;
            public RemoteImageView image2;
            public RemoteImageView image3;
            public View voiceLayout;
        }

        /**
         * Pairs an item with the thumbnail slot tapped (0 to 2), so the one shared image listener
         * knows where the preview should start.
         */
        class ImageClickTag {
            final InformationVo info;
            final int clickIndex;

            public ImageClickTag(InformationVo info, int clickIndex) {
                this.info = info;
                this.clickIndex = clickIndex;
            }
        }
    }

    /**
     * Builds the item text from an optional colored theme prefix followed by the content. The one
     * builder is shared by all rows and cleared before each use.
     */
    private void setContextText(TextView mTextView, String name, String content) {
        // Both objects are created together on first use; the color comes from the theme_color
        // resource.
        if (mSpanBuilder == null || mColorSpan == null) {
            mSpanBuilder = new SpannableStringBuilder();
            mColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_color));
        }
        mSpanBuilder.clear();
        if (!TextUtils.isEmpty(name)) {
            // 设置话题颜色
            String themeSpan = String.format(getString(R.string.theme_link_format), name);
            mSpanBuilder.append(themeSpan);
            // The span covers exactly the formatted prefix, [0, prefix length).
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the content appended next from taking on the color.
            mSpanBuilder.setSpan(mColorSpan, 0, themeSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // When name is empty, only the content is shown, uncolored.
        mSpanBuilder.append(content);
        mTextView.setText(mSpanBuilder);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops when the screen leaves the foreground; the player stays in the field and
        // is released only by the next playVoice.
        if (remoteSoundPlayer != null) {
            remoteSoundPlayer.stop();
        }
    }
    /**
     * The row's tag is the item set in getView; without login, or without a tag, nothing opens.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (user.checkLogin(ClueThemeListActivity.this)) {
                InformationVo vo = (InformationVo) v.getTag();
                if (vo != null) {
                    ClueDetailActivity.launch(ClueThemeListActivity.this, null,
                            String.valueOf(vo.information.id), false, false, 0, 0, null);
                }
            }
        }
    };

    /**
     * Copies the praise and comment counts, view count and the praise and concern states from the
     * changed item onto each loaded item with the same id. The loop does not stop at the first
     * match, so duplicates are all updated.
     */
    @Subscribe
    public void onEventMainThread(EventClueChanged event) {
        if (adapter != null) {
            List<InformationVo> informationVoList = adapter.getList();
            if (informationVoList != null) {
                for (InformationVo vo : informationVoList) {
                    if (vo.information.id == event.infoVo.information.id) {
                        vo.information.praiseNum = event.infoVo.information.praiseNum;
                        vo.information.commentNum = event.infoVo.information.commentNum;
                        vo.concernState = event.infoVo.concernState;
                        vo.praiseState = event.infoVo.praiseState;
                        vo.information.views = event.infoVo.information.views;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EventDeleteInformation event) {
        // Only deletions of type 0 are handled here; other types leave the list untouched.
        if (event.inforType == 0 && adapter != null) {
            List<InformationVo> informationVoList = adapter.getList();
            if (CollectionUtils.isEmpty(informationVoList)) {
                return;
            }
            InformationVo deleInformation = null;
            // Only the first item with the deleted id is removed, and the list is redrawn only
            // when a match was found.
            for (InformationVo vo : informationVoList) {
                if (vo.information.id == event.informId) {
                    deleInformation = vo;
                    break;
                }
            }
            if (deleInformation != null) {
                adapter.getList().remove(deleInformation);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
