/*
 * Shows a paged, pull-to-refresh list of story posts, each with author, text, state, counts, up to
 * six thumbnails and one voice clip, loaded from one of two server queries chosen by the list type
 * from the base fragment. StoryAdapter asks for pages through its pager listener, loadPageData
 * routes to the matching API call, and both loaders feed onDataSuccess or onDataError, which fill
 * the adapter or report the failure to it. EventBus events posted elsewhere re-sync rows in place:
 * new stories trigger a reload, changed stories copy counts and flags, and deleted stories remove
 * rows. Row buttons open detail pages, send praise, or open an operation dialog whose callbacks
 * edit the adapter list directly. One RemoteSoundPlayer is shared by the adapter and the fragment,
 * so only one clip plays at a time and leaving the screen stops it.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AttachFile;
import com.aldelin.volunteer.hexi.api.entity.Information;
import com.aldelin.volunteer.hexi.api.entity.RevelationVo;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.RevelationVoResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.dialog.StoryOperationDialog;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.eventbus.EventStoryAdded;
import com.aldelin.volunteer.hexi.eventbus.EventStoryChanged;
import com.aldelin.volunteer.hexi.media.RemoteSoundPlayer;
import com.aldelin.volunteer.hexi.ui.activity.AddStoryActivity;
import com.aldelin.volunteer.hexi.ui.activity.StoryDetailActivity;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StoryListFragment extends SquareBaseListFragment {
    private StoryAdapter adapter;
    /**
     * Stays null unless the fragment arguments carry it; loadMyClueList treats "0" like null and
     * falls back to the signed-in user, while any non-null value keeps the add-story prompt hidden
     * on an empty list.
     */
    private String volunteerId; //自爆列表可以根据用户id过滤

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive before initAdapter
        // has run; each handler checks adapter for null for that reason.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            volunteerId = bundle.getString("volunteerId");
        }
    }

    /**
     * Shared by the adapter's playVoice and onPause; at most one player is held, and a new clip
     * releases the previous one.
     */
    private RemoteSoundPlayer remoteSoundPlayer;

    @Override public void onPause() {
        super.onPause();
        if (remoteSoundPlayer != null) {
            // Stops any clip that is still playing so audio does not continue once the fragment is
            // no longer in the foreground.
            remoteSoundPlayer.stop();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused") @Subscribe public void onEventMainThread(EventStoryAdded event) {
        if (adapter != null) {
            // Reloads from the first page only when the new story could belong here: the "最新"
            // theme shows all themes, the mine list shows the user's own posts, or the theme ids
            // match as text. Example: event.themeId 5 and themeId "5" gives "5".equals("5") and a
            // reload; themeId "7" on a theme list leaves it alone.
            if ("最新".equals(themeName)
                || listType == LIST_TYPE_MINE
                || String.valueOf(event.themeId).equals(themeId)) {
                //我的爆料，或者同一个专题，或者所有，刷新
                adapter.resetAndLoad();
            }
        }
    }

    @Subscribe public void onEventMainThread(EventStoryChanged event) {
        if (adapter != null) {
            RevelationVo deleInformation = null;
            List<RevelationVo> infos = adapter.getList();
            if (infos != null) {
                // The loop has no break, so every row with the same id gets the new praise,
                // comment and view counts and the concern and praise flags; deleInformation ends
                // as the last match.
                for (RevelationVo informationVo : infos) {
                    if (informationVo.revelation.id == event.infoVo.revelation.id) {
                        informationVo.revelation.praiseNum = event.infoVo.revelation.praiseNum;
                        informationVo.revelation.commentNum = event.infoVo.revelation.commentNum;
                        informationVo.concernState = event.infoVo.concernState;
                        informationVo.praiseState = event.infoVo.praiseState;
                        informationVo.revelation.views = event.infoVo.revelation.views;
                        deleInformation = informationVo;
                    }
                }
                if (listType == LIST_TYPE_MY_CONCERT) {
                    // On the followed list a row whose concern flag dropped to 0 is no longer
                    // followed and is removed; other lists keep it with the updated flag.
                    if (event.infoVo.concernState == 0 && deleInformation != null) {
                        adapter.getList().remove(deleInformation);
                    }
                }
                // Called whenever the list exists, even with no match, so the visible rows redraw
                // from the list in its current state.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override protected void initAdapter() {
        // Guarded so that repeated calls keep the existing adapter and its loaded pages instead of
        // building a new one and reloading.
        if (adapter == null) {
            adapter = new StoryAdapter(getActivity(), ptrLazyListView);
            // Ten rows per request; the adapter passes the page number and this size back through
            // onPull and onLazy.
            adapter.setPageSize(10);
            adapter.setOnPtrLazyLoadPagerListener(
                new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
                    @Override public void onPull(int i, int i1) {
                        // The last argument tells the result handlers whether to replace the list
                        // (pull) or append to it (lazy load).
                        loadPageData(i, i1, true);
                    }

                    @Override public void onLazy(int i, int i1) {
                        loadPageData(i, i1, false);
                    }
                });
            ptrLazyListView.setAdapter(adapter);
            // Starts the first load right after the adapter is attached to the list view.
            adapter.resetAndLoad();
        }
    }

    private void loadPageData(int page, int pageSize, boolean isOnPull) {
        // List type 1 loads the public list, filtered by department and theme; type 2 loads one
        // volunteer's own stories. Other types start no request from here.
        switch (listType) {
            case 1:
                loadPublicClueList(page, pageSize, isOnPull);
                break;
            case 2:
                loadMyClueList(page, pageSize, isOnPull);
                break;
            case 3:
                break;
        }
    }

    private void loadMyClueList(final int page, int pageSize, final boolean isOnPull) {
        // Example: volunteerId "57" requests that volunteer's stories; null or "0" requests the
        // signed-in user's own stories.
        String id = (volunteerId != null && !"0".equals(volunteerId)) ? volunteerId
            : user.getId();
        API.getMyStoryList(null, id, page, pageSize,
            new SimpleResponseListener<RevelationVoResponse>() {
                @Override public void onSuccess(RevelationVoResponse response) {
                    onDataSuccess(response, isOnPull);
                }

                @Override public void onError(HError error) {
                    onDataError(isOnPull);
                }
            });
    }

    private void loadPublicClueList(final int page, int pageSize, final boolean isOnPull) {
        // Sends the signed-in user's id together with the department and theme filters from the
        // base fragment; the response goes through the same handlers as the personal list.
        API.getStoryList(null, user.getId(), departmentNo, themeId, page, pageSize,
            new SimpleResponseListener<RevelationVoResponse>() {
                @Override public void onSuccess(RevelationVoResponse response) {
                    onDataSuccess(response, isOnPull);
                }

                @Override public void onError(HError error) {
                    onDataError(isOnPull);
                }
            });
    }

    private void onDataSuccess(RevelationVoResponse response, boolean isOnPull) {
        if (response.isSuccess()) {
            // The server's total count is handed to the adapter before the rows, then the rows
            // replace the list on a pull or are appended on a lazy load.
            adapter.setTotal(response.response.getModule().total);
            if (isOnPull) {
                adapter.fillPullData(response.response.getModule().rows);
            } else {
                adapter.fillLazyData(response.response.getModule().rows);
            }
            //添加参与爆料按钮逻辑
            if (listType == LIST_TYPE_MINE && CollectionUtils.isEmpty(adapter.getList())) {
                // An empty mine list shows the add-story prompt only when it is the user's own
                // list (no volunteerId); another volunteer's empty list and every other list type
                // hide it.
                if (volunteerId == null) {
                    linNoData.setVisibility(View.VISIBLE);
                    tvAddClue.setText("参与爆料");
                } else {
                    linNoData.setVisibility(View.GONE);
                }
            } else {
                linNoData.setVisibility(View.GONE);
            }
        } else {
            // A response that arrives but reports failure is passed to the adapter the same way as
            // a transport error, split by pull or lazy load.
            if (isOnPull) {
                adapter.onPullDataError();
            } else {
                adapter.onLazyDataError();
            }
        }
    }

    private void onDataError(boolean isOnPull) {
        // Used when the request itself fails; the adapter gets the error callback that matches the
        // load that was in progress.
        if (isOnPull) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }

    private void deleteConcern(final RevelationVo mInformationVo) {
        // Only the followed list sends the unfollow request; in any other list type this method
        // does nothing.
        if (listType == LIST_TYPE_MY_CONCERT) {
            API.deleteClueConcern(getActivity(), 8, mInformationVo.revelation.id,
                user.getId(), new SimpleResponseListener<BooleanResponse>() {
                    @Override public void onSuccess(BooleanResponse response) {
                        // Skips all UI work if the host is finishing, since the reply can arrive
                        // after the screen has closed.
                        if (!isFinishing()) {
                            if (response.isSuccess()
                                && response.response.getModule().booleanValue()) {
                                // The row is removed only after the server returns success with a
                                // true module value; otherwise the server's message is shown and
                                // the list is unchanged.
                                adapter.getList().remove(mInformationVo);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.toast(getActivity(), response.getErrorMessage());
                            }
                        }
                    }

                    @Override public void onError(HError error) {
                        // Tells a missing connection apart from a server-side error so the toast
                        // shows the matching message.
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            ToastUtil.toast(getActivity(), R.string.errcode_network_unavailable);
                        } else {
                            ToastUtil.toast(getActivity(), error.getErrorMsg());
                        }
                    }
                });
        }
    }

    @SuppressWarnings("unused") @Subscribe public void onEventMainThread(
        EventDeleteInformation event) {
        // Type 0 marks a story deletion; any other type is ignored by this list.
        if (event.inforType == 0) {//爆料
            if (adapter == null) {
                return;
            }
            List<RevelationVo> infos = adapter.getList();
            if (CollectionUtils.isEmpty(infos)) {
                return;
            }
            RevelationVo deleInformation = null;
            // Only the first row with the deleted id is taken, unlike the change handler, which
            // updates every match.
            for (RevelationVo informationVo : infos) {
                if (informationVo.revelation.id == event.informId) {
                    deleInformation = informationVo;
                    break;
                }
            }
            if (deleInformation != null) {
                // On the followed list the follow is removed on the server first and the row is
                // dropped only when that call succeeds; other lists drop the row at once.
                if (listType == LIST_TYPE_MY_CONCERT) {
                    deleteConcern(deleInformation);
                } else {
                    adapter.getList().remove(deleInformation);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch (v.getId()) {
                default:
                    // Login is checked before anything else; the row index comes from the
                    // R.id.position tag that getView sets on each clickable view.
                    if (user.checkLogin(getActivity())) {
                        RevelationVo informationVo =
                            adapter.getItem((Integer) v.getTag(R.id.position));
                        if (informationVo != null) {
                            // The fourth argument is true only in the mine list; the fifth is
                            // false here, and onCommentClick passes true in its place.
                            StoryDetailActivity.launch(getActivity(), null,
                                String.valueOf(informationVo.revelation.id), listType == LIST_TYPE_MINE, false, 0,
                                0, null);
                        }
                    }
                    break;
            }
        }
    };

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_clue:
                // The add-story button sits in the empty-state layout that onDataSuccess and
                // onDeleteSuccess show for the user's own empty list.
                AddStoryActivity.launch(getActivity(), 0);
                break;
        }
    }

    /**
     * Binds RevelationVo rows to item_clue and holds the row-level click handlers; its inner
     * listeners read and change the outer fragment's fields such as user, listType and
     * remoteSoundPlayer.
     */
    public class StoryAdapter extends PtrLazyLoadAdapter<RevelationVo> {
        public StoryAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        private View.OnClickListener onVoiceClick = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The tag is set in getView to the first voice attachment, so only that clip can
                // be played from a row.
                AttachFile voiceFile = (AttachFile) v.getTag();
                if (voiceFile != null && voiceFile.physicsFullFileName != null) {
                    // The first child of the voice layout must be the play ImageView, since its
                    // icon is swapped while playback runs.
                    ImageView playIcon = (ImageView) ((LinearLayout) v).getChildAt(0);
                    playVoice(voiceFile, playIcon);
                }
            }
        };

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated and its children looked up once, with the
            // holder kept as the view's tag; a reused view takes the holder back from its tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_clue, null);
                holder = new ViewHolder();
                holder.rootView = convertView.findViewById(R.id.root_view);

                holder.transparentView = convertView.findViewById(R.id.transparent);
                holder.userHead = (RemoteCircleImageView) convertView.findViewById(R.id.user_head);
                holder.vIcon = (ImageView) convertView.findViewById(R.id.v_icon);
                holder.userName = (TextView) convertView.findViewById(R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.time = (TextView) convertView.findViewById(R.id.publish_time);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.officialCommentNum = (TextView) convertView.findViewById(R.id.official_comment);
                holder.commentCount = (TextView) convertView.findViewById(R.id.comment_num);
                holder.praiseCount = (TextView) convertView.findViewById(R.id.praise_num);
                holder.operationButton = convertView.findViewById(R.id.operation_button);
                holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
                holder.image1 = (RemoteImageView) convertView.findViewById(R.id.image_1);
                holder.image2 = (RemoteImageView) convertView.findViewById(R.id.image_2);
                holder.image3 = (RemoteImageView) convertView.findViewById(R.id.image_3);
                holder.imageLayout2 = (LinearLayout) convertView.findViewById(R.id.image_layout2);
                holder.image4 = (RemoteImageView) convertView.findViewById(R.id.image_4);
                holder.image5 = (RemoteImageView) convertView.findViewById(R.id.image_5);
                holder.image6 = (RemoteImageView) convertView.findViewById(R.id.image_6);
                holder.voiceLayout = convertView.findViewById(R.id.voice_btn);
                // Hidden once at inflation and never shown again in this adapter, though its text
                // and color are still set for every row.
                holder.status.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final RevelationVo informationVo = getItem(position);
            // A deleted story (delState 1) gets a cover view that takes its clicks; the listener
            // is cleared otherwise because a recycled row may still carry it.
            if (informationVo.revelation.delState == 1) {
                holder.transparentView.setVisibility(View.VISIBLE);
                holder.transparentView.setOnClickListener(onTransparentClick);
            } else {
                holder.transparentView.setVisibility(View.GONE);
                holder.transparentView.setOnClickListener(null);
            }

            holder.transparentView.setTag(R.id.position, position);
            Information information = informationVo.revelation;
            if (information != null) {
                holder.userName.setText(information.nickName);
                // The text starts with the theme label built from themeContentName, and the story
                // text is appended after it.
                holder.content.setText(buildThemeLabelContentText(informationVo.themeContentName));
                holder.content.append(information.contentText);
                holder.content.setTag(informationVo);
                holder.time.setText(
                    TimeUtils.parse(information.reSubmitDate, "yyyy-MM-dd HH:mm"));
                // Both the color and the label depend on the state and resubmit flag together, so
                // a resubmitted story can show differently from a first submission in the same
                // state.
                int color = Information.getStateColorRes(information.state, information.reSubmit);
                holder.status.setBackgroundColor(
                    ActivityCompat.getColor(getActivity(), color));
                holder.status.setText(Information.getStateStringRes(information.state, information.reSubmit));
                holder.officialCommentNum.setText(
                        getString(R.string.offical_reply_num, information.officialReplyNum));
                holder.commentCount.setText(getString(R.string.comment_num, information.commentNum));
                holder.praiseCount.setText(getString(R.string.praise_num, information.praiseNum));
            }

            // Each clickable child carries its position tag, so the shared listeners can find the
            // row's item through adapter.getItem.
            holder.rootView.setTag(R.id.position, position);
            holder.rootView.setOnClickListener(onItemClickListener);

            holder.content.setTag(R.id.position, position);
            holder.content.setOnClickListener(onItemClickListener);

            holder.officialCommentNum.setTag(R.id.position, position);
            holder.officialCommentNum.setOnClickListener(onItemClickListener);

            holder.operationButton.setTag(R.id.position, position);
            holder.operationButton.setOnClickListener(onOperationClick);

            holder.praiseCount.setTag(R.id.position, position);
            holder.praiseCount.setOnClickListener(onPraiseClick);

            holder.commentCount.setTag(R.id.position, position);
            holder.commentCount.setOnClickListener(onCommentClick);

            //操作 头像
            if (informationVo.publishUserHeaderUrl != null) {
                // A missing avatar URL falls back to the default head image, so a recycled row
                // never keeps the previous author's picture.
                holder.userHead.setImageUri(informationVo.publishUserHeaderUrl);
            } else {
                holder.userHead.setImageResource(R.drawable.icon_default_user_head);
            }
            // The badge follows the author's certifiedType; in the mine list the next block
            // overrides it with the signed-in user's own certification.
            if (informationVo.certifiedType > 0) {
                holder.vIcon.setVisibility(View.VISIBLE);
            } else {
                holder.vIcon.setVisibility(View.GONE);
            }
            if (listType == LIST_TYPE_MINE) {
                if (user.getCertifiedType() > 0) {
                    holder.vIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.vIcon.setVisibility(View.GONE);
                }
            }
            //爆料图片
            if (informationVo.imgAttachFiles == null || informationVo.imgAttachFiles.size() == 0) {
                // No images hides both thumbnail rows.
                holder.imageLayout.setVisibility(View.GONE);
                holder.imageLayout2.setVisibility(View.GONE);
            } else if (informationVo.imgAttachFiles.size() > 0
                && informationVo.imgAttachFiles.size() <= 3) {
                // One to three images use the first row only; all three slots are set invisible
                // first so slots from a recycled row stay hidden while keeping their space.
                // Example: two images show image1 and image2, and image3 stays invisible.
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.imageLayout2.setVisibility(View.GONE);
                holder.image1.setVisibility(View.INVISIBLE);
                holder.image2.setVisibility(View.INVISIBLE);
                holder.image3.setVisibility(View.INVISIBLE);
                for (int i = 0; i < informationVo.imgAttachFiles.size(); i++) {
                    AttachFile imageFile = informationVo.imgAttachFiles.get(i);
                    if (i == 0) {
                        holder.image1.setVisibility(View.VISIBLE);
                        holder.image1.setTag(new ImageClickTag(informationVo, 0));
                        holder.image1.setImageUri(imageFile.thumbnailImgUrl);
                        holder.image1.setOnClickListener(imageOnClickListener);
                    } else if (i == 1) {
                        holder.image2.setVisibility(View.VISIBLE);
                        holder.image2.setTag(new ImageClickTag(informationVo, 1));
                        holder.image2.setImageUri(imageFile.thumbnailImgUrl);
                        holder.image2.setOnClickListener(imageOnClickListener);
                    } else if (i == 2) {
                        holder.image3.setVisibility(View.VISIBLE);
                        holder.image3.setTag(new ImageClickTag(informationVo, 2));
                        holder.image3.setImageUri(imageFile.thumbnailImgUrl);
                        holder.image3.setOnClickListener(imageOnClickListener);
                        break;
                    }
                }
            } else if (informationVo.imgAttachFiles.size() > 3) {
                // More than three images show both rows; slots 1 to 3 are always filled, and slots
                // 4 to 6 start invisible. Example: five images show image4 and image5 and leave
                // image6 invisible.
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.imageLayout2.setVisibility(View.VISIBLE);
                holder.image4.setVisibility(View.INVISIBLE);
                holder.image5.setVisibility(View.INVISIBLE);
                holder.image6.setVisibility(View.INVISIBLE);
                for (int i = 0; i < informationVo.imgAttachFiles.size(); i++) {
                    AttachFile imageFile = informationVo.imgAttachFiles.get(i);
                    if (i == 0) {
                        holder.image1.setVisibility(View.VISIBLE);
                        holder.image1.setTag(new ImageClickTag(informationVo, 0));
                        holder.image1.setImageUri(imageFile.thumbnailImgUrl);
                        holder.image1.setOnClickListener(imageOnClickListener);
                    } else if (i == 1) {
                        holder.image2.setVisibility(View.VISIBLE);
                        holder.image2.setTag(new ImageClickTag(informationVo, 1));
                        holder.image2.setImageUri(imageFile.thumbnailImgUrl);
                        holder.image2.setOnClickListener(imageOnClickListener);
                    } else if (i == 2) {
                        holder.image3.setVisibility(View.VISIBLE);
                        holder.image3.setTag(new ImageClickTag(informationVo, 2));
                        holder.image3.setImageUri(imageFile.thumbnailImgUrl);
                        holder.image3.setOnClickListener(imageOnClickListener);
                    } else if (i == 3) {
                        holder.image4.setVisibility(View.VISIBLE);
                        holder.image4.setTag(new ImageClickTag(informationVo, 3));
                        holder.image4.setImageUri(imageFile.thumbnailImgUrl);
                        holder.image4.setOnClickListener(imageOnClickListener);
                    } else if (i == 4) {
                        holder.image5.setVisibility(View.VISIBLE);
                        holder.image5.setTag(new ImageClickTag(informationVo, 4));
                        holder.image5.setImageUri(imageFile.thumbnailImgUrl);
                        holder.image5.setOnClickListener(imageOnClickListener);
                    } else if (i == 5) {
                        holder.image6.setVisibility(View.VISIBLE);
                        holder.image6.setTag(new ImageClickTag(informationVo, 5));
                        holder.image6.setImageUri(imageFile.thumbnailImgUrl);
                        holder.image6.setOnClickListener(imageOnClickListener);
                        // Stops at the sixth image; any further images appear only in the
                        // full-size preview, which gets every attachment.
                        break;
                    }
                }
            }

            // Only the first voice attachment is bound; the layout is hidden when the list is null
            // or empty.
            if (informationVo.voiceAttachFiles == null || informationVo.voiceAttachFiles.size() <= 0) {
                holder.voiceLayout.setVisibility(View.GONE);
            } else {
                holder.voiceLayout.setVisibility(View.VISIBLE);
                holder.voiceLayout.setTag(informationVo.voiceAttachFiles.get(0));
                holder.voiceLayout.setOnClickListener(onVoiceClick);
            }

            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById; one instance is stored
         * as each inflated view's tag.
         */
        class ViewHolder {
            public View rootView;

            public View transparentView;
            public RemoteCircleImageView userHead; //用户头像
            public ImageView vIcon; //是否认证
            public TextView userName; //用户名
            public TextView content; //内容
            public TextView time; //时间
            public TextView status; //状态
            public TextView officialCommentNum; //官方回复数
            public TextView commentCount; //评论数
            public TextView praiseCount; //点赞数
            public View operationButton; //操作按钮

            public LinearLayout imageLayout;
            public RemoteImageView image1;
            public RemoteImageView image2;
            public RemoteImageView image3;
            public LinearLayout imageLayout2;
            public RemoteImageView image4;
            public RemoteImageView image5;
            public RemoteImageView image6;

            public View voiceLayout;
        }

        /**
         * Pairs a row's item with the index of the thumbnail slot, so the preview opens on the
         * image that was tapped.
         */
        class ImageClickTag {
            final RevelationVo info;
            final int clickIndex;

            public ImageClickTag(RevelationVo info, int clickIndex) {
                this.info = info;
                this.clickIndex = clickIndex;
            }
        }

        private void playVoice(final AttachFile attachFile, final ImageView voicePlayIcon) {
            // The previous player is stopped and released before a new one is built, keeping a
            // single player in remoteSoundPlayer.
            if (remoteSoundPlayer != null) {
                remoteSoundPlayer.stop();
                remoteSoundPlayer.release();
            }
            remoteSoundPlayer = new RemoteSoundPlayer(attachFile.physicsFullFileName);
            remoteSoundPlayer.setPlayListener(new RemoteSoundPlayer.PlayListener() {
                @Override public void onStart(String mediaUrl, String localFilePath) {
                    // The play icon switches to the animated drawable when playback starts; stop
                    // and error both restore the static icon.
                    AnimationDrawable drawable =
                        (AnimationDrawable) getResources().getDrawable(R.drawable.voice_btn_play_anim);
                    if (drawable != null) {
                        voicePlayIcon.setImageDrawable(drawable);
                        drawable.start();
                    }
                }

                @Override public void onStop(String mediaUrl) {
                    voicePlayIcon.setImageResource(R.drawable.icon_thread_voice_reply_curve_one);
                }

                @Override public void onError(String errmsg) {
                    voicePlayIcon.setImageResource(R.drawable.icon_thread_voice_reply_curve_one);
                }
            });
            remoteSoundPlayer.start();
        }

        private View.OnClickListener imageOnClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                ImageClickTag imageClickTag = (ImageClickTag) v.getTag();
                // Builds full-size paths from every image attachment, not just the six thumbnails;
                // clickIndex gives the position to open. Example: eight images and a tap on image3
                // launch the preview with eight paths at index 2.
                ArrayList<String> bigImagePathList =
                    new ArrayList<>(imageClickTag.info.imgAttachFiles.size());
                for (AttachFile attachFile : imageClickTag.info.imgAttachFiles) {
                    bigImagePathList.add(attachFile.physicsFullFileName);
                }
                PhotoPreviewActivity.launch(getActivity(), bigImagePathList, imageClickTag.clickIndex);
            }
        };

        private View.OnClickListener onPraiseClick = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (user.checkLogin(getActivity())) {
                    RevelationVo informationVo =
                        adapter.getItem((Integer) v.getTag(R.id.position));
                    // A praiseState of 0 means the user has not praised this story yet; any other
                    // value only shows the already-praised toast.
                    if (informationVo.praiseState == 0) {
                        doPraise(informationVo);
                    } else {
                        ToastUtil.toast(getActivity(), R.string.praise_already);
                    }
                }
            }
        };

        private void doPraise(final RevelationVo infoVo) {
            API.addStoryPraise(getActivity(), infoVo.revelation.id, user.getId(),
                new SimpleResponseListener<BooleanResponse>() {
                    @Override public void onSuccess(BooleanResponse response) {
                        if (!isFinishing()) {
                            if (response.isSuccess()
                                && response.response.getModule().booleanValue()) {
                                // After success the flag and count change locally, so the row
                                // shows the new praise without a reload; a second tap then reaches
                                // the already-praised toast.
                                infoVo.praiseState = 1;
                                infoVo.revelation.praiseNum++;
                                // The row data changes even when the fragment is detached; only
                                // the redraw and toast need it to be attached.
                                if (isAdded()) {
                                    adapter.notifyDataSetChanged();
                                    ToastUtil.toast(getActivity(), R.string.praise_success);
                                }
                            } else {
                                ToastUtil.toast(getActivity(), response.getErrorMessage());
                            }
                        }
                    }

                    @Override public void onError(HError error) {
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            ToastUtil.toast(getActivity(), R.string.errcode_network_unavailable);
                        } else {
                            ToastUtil.toast(getActivity(), error.getErrorMsg());
                        }
                    }
                });
        }

        private View.OnClickListener onCommentClick = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (user.checkLogin(getActivity())) {
                    RevelationVo informationVo =
                        adapter.getItem((Integer) v.getTag(R.id.position));
                    // Same launch as the item click except the fifth argument is true.
                    StoryDetailActivity.launch(getActivity(), null,
                        String.valueOf(informationVo.revelation.id), listType == LIST_TYPE_MINE, true, 0, 0,
                        null);
                }
            }
        };

        private View.OnClickListener onTransparentClick = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Shows the deleted-story reminder, then calls deleteConcern, which sends a
                // request only on the followed list.
                if (user.checkLogin(getActivity())) {
                    RevelationVo informationVo =
                        adapter.getItem((Integer) v.getTag(R.id.position));
                    ToastUtil.toast(getActivity(), R.string.info_deleted_remind);
                    deleteConcern(informationVo);
                }
            }
        };

        private View.OnClickListener onOperationClick = new View.OnClickListener() {
            @Override public void onClick(View view) {
                final RevelationVo informationVo =
                    adapter.getItem((Integer) view.getTag(R.id.position));
                // No dialog opens if the tapped position has no item.
                if (informationVo != null) {
                    StoryOperationDialog dialog =
                        new StoryOperationDialog(getActivity(), informationVo,
                            new StoryOperationDialog.OperationListener() {
                                @Override public void onDeleteSuccess(int id) {
                                    if (isAdded()) {
                                        // The deleted row is removed locally; if the list is then
                                        // empty, the user's own mine list shows the add-story
                                        // prompt and every other list shows the adapter's no-data
                                        // message.
                                        adapter.getList().remove(informationVo);
                                        adapter.notifyDataSetChanged();
                                        if (adapter.getCount() == 0) {
                                            if (listType == LIST_TYPE_MINE && volunteerId == null) {
                                                linNoData.setVisibility(View.VISIBLE);
                                                tvAddClue.setText("参与爆料");
                                            } else {
                                                adapter.setEmptyStatus(R.string.no_data_center);
                                                linNoData.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    // Shown after a delete whether or not the fragment is still
                                    // attached.
                                    ToastUtil.toast(getActivity(), R.string.delete_success);
                                }

                                @Override public void onConcernSuccess(boolean isConcern) {
                                    // The follow count moves by one each way, and unfollowing on
                                    // the followed list also removes the row before the redraw.
                                    if (isConcern) {
                                        informationVo.concernState = 1;
                                        informationVo.revelation.concernNum++;
                                    } else {
                                        informationVo.concernState = 0;
                                        informationVo.revelation.concernNum--;
                                        if (listType == LIST_TYPE_MY_CONCERT) {
                                            adapter.getList().remove(informationVo);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    if (isAdded()) {
                                        if (isConcern) {
                                            ToastUtil.toast(getActivity(), R.string.concern_success);
                                        } else {
                                            ToastUtil.toast(getActivity(),
                                                R.string.cancel_concern_success);
                                        }
                                    }
                                }
                            });
                    // Gives the dialog an event id, then shows it; the callbacks above run only
                    // when the dialog reports success.
                    dialog.setUmEventId("EVENT_CLUE_LIST_ATTENTION");
                    dialog.show();
                }
            }
        };
    }
}
