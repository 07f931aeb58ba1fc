/*
 * Displays a paged, pull-to-refresh list of clue items for one of three list kinds chosen by the
 * inherited listType: a public list filtered by department and theme, a user's own clues, or the
 * clues the user follows. Pull and lazy-load requests from the adapter go through loadPageData to
 * one of three API calls. Each response lands in onDataSuccess or onDataError, which feed the
 * adapter with the pull or lazy variant matching the trigger. EventBus events for added, changed
 * or deleted clues patch or reload the in-memory adapter list, so the fragment stays registered
 * from onCreate to onDestroy. Row buttons trigger praise, concern, delete, image preview and voice
 * playback, with one shared sound player that is stopped on pause.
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
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.InformationVoListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.dialog.ClueOperationDialog;
import com.aldelin.volunteer.hexi.eventbus.EventClueAdded;
import com.aldelin.volunteer.hexi.eventbus.EventClueChanged;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.media.RemoteSoundPlayer;
import com.aldelin.volunteer.hexi.ui.activity.AddClueActivity;
import com.aldelin.volunteer.hexi.ui.activity.ClueDetailActivity;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Reads members it does not declare: listType, themeId, themeName, departmentNo, user,
 * ptrLazyListView, linNoData and the LIST_TYPE constants come from SquareBaseListFragment or its
 * supertypes.
 */
public class ClueListFragment extends SquareBaseListFragment {

    /**
     * Created once by initAdapter; every event handler checks it for null and then does nothing.
     */
    private ClueAdapter adapter;

    /**
     * Read from the "volunteerId" argument and stays null when no arguments are given. A non-null
     * value other than "0" makes the mine list load that volunteer's clues instead of the
     * logged-in user's.
     */
    private String volunteerId;

    /**
     * The single player for voice clips; playVoice replaces it on each play, and onPause stops it.
     */
    private RemoteSoundPlayer remoteSoundPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate and is undone in onDestroy, so events posted while the
        // fragment is paused are still handled; the handlers guard on adapter instead.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            volunteerId = bundle.getString("volunteerId");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here ends playback when the screen leaves the foreground; the player object is
        // kept and is only released when playVoice replaces it.
        if (remoteSoundPlayer != null) {
            remoteSoundPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must mirror the register call in onCreate; without it the default bus would keep a
        // reference to this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventClueAdded event) {
        if (adapter != null && ("最新".equals(themeName) || listType == LIST_TYPE_MINE ||
                String.valueOf(event.themeId).equals(themeId))) {
            adapter.resetAndLoad();
        }
    }

    /**
     * Copies praise, comment and view counts plus the concern and praise states onto every loaded
     * item with the same id; the last match is kept for removal. In the concern list, a match
     * whose new concernState is 0 is removed. For example, a change to clue 12 with concernState 0
     * drops clue 12 from this list.
     */
    @Subscribe
    public void onEventMainThread(EventClueChanged event) {
        if (adapter != null) {
            InformationVo deleInformation = null;
            List<InformationVo> informationVoList = adapter.getList();
            if (informationVoList != null) {
                for (InformationVo vo : informationVoList) {
                    if (vo.information.id == event.infoVo.information.id) {
                        vo.information.praiseNum = event.infoVo.information.praiseNum;
                        vo.information.commentNum = event.infoVo.information.commentNum;
                        vo.concernState = event.infoVo.concernState;
                        vo.praiseState = event.infoVo.praiseState;
                        vo.information.views = event.infoVo.information.views;
                        deleInformation = vo;
                    }
                }
                if (listType == LIST_TYPE_MY_CONCERT && event.infoVo.concernState == 0) {
                    if (deleInformation != null) {
                        adapter.getList().remove(deleInformation);
                    }
                }
                // Refreshes the rows even when nothing matched; only a null list skips the
                // refresh.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The null check makes a repeated call keep the existing adapter and its loaded pages. Both
     * pager callbacks go through loadPageData and differ only in the isPull flag, which later
     * picks the fill and error methods.
     */
    @Override
    protected void initAdapter() {
        if (adapter == null) {
            adapter = new ClueAdapter(getActivity(), ptrLazyListView);
            // Ten items per request; the pageIndex and pageSize passed to the callbacks come from
            // the adapter.
            adapter.setPageSize(10);
            adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
                @Override
                public void onPull(int pageIndex, int pageSize) {
                    loadPageData(pageIndex, pageSize, true);
                }

                @Override
                public void onLazy(int pageIndex, int pageSize) {
                    loadPageData(pageIndex, pageSize, false);
                }
            });
            ptrLazyListView.setAdapter(adapter);
            // Called after setAdapter, so the adapter is attached to the list view before its
            // first load is requested.
            adapter.resetAndLoad();
        }
    }

    /**
     * Maps the numeric listType to a request: 1 loads the public list, 2 the own or volunteer
     * list, 3 the followed list. Any other value sends no request and calls neither onDataSuccess
     * nor onDataError.
     */
    private void loadPageData(int pageIndex, int pageSize, boolean isPull) {

        switch (listType) {
            case 1:
                loadPublicClueList(pageIndex, pageSize, isPull);
                break;

            case 2:
                loadMyClueList(pageIndex, pageSize, isPull);
                break;

            case 3:
                loadMyConcernClueList(pageIndex, pageSize, isPull);
                break;

            default:
                break;
        }
    }

    /**
     * Picks whose clues to load: volunteerId when it is set and not "0", otherwise the logged-in
     * user's id. For example, argument "35" loads volunteer 35, while argument "0" or no argument
     * loads the current user. isPull is final so the anonymous listener can pass it on.
     */
    private void loadMyClueList(int pageIndex, int pageSize, final boolean isPull) {
        String id;

        if (volunteerId != null && !"0".equals(volunteerId)) {
            id = volunteerId;
        } else {
            id = user.getId();
        }

        API.getMyClueList(null, id, pageIndex, pageSize,
                new SimpleResponseListener<InformationVoListResponse>() {
                    @Override
                    public void onSuccess(InformationVoListResponse response) {
                        onDataSuccess(response, isPull);
                    }

                    @Override
                    public void onError(HError error) {
                        onDataError(isPull);
                    }
                });
    }

    /**
     * Sends the current user id together with the inherited departmentNo and themeId, so the
     * results depend on the department and theme set on the base class.
     */
    private void loadPublicClueList(int pageIndex, int pageSize, final boolean isPull) {

        API.getClueList(null, user.getId(), departmentNo,
                themeId, pageIndex, pageSize, new SimpleResponseListener<InformationVoListResponse>() {
                    @Override
                    public void onSuccess(InformationVoListResponse response) {
                        onDataSuccess(response, isPull);
                    }

                    @Override
                    public void onError(HError error) {
                        onDataError(isPull);
                    }
                });
    }

    /**
     * Unlike the other two requests, this one sends no user id; only the page position and size
     * are passed with the listener.
     */
    private void loadMyConcernClueList(int pageIndex, int pageSize, final boolean isPull) {
        API.getMyConcernClueList(null,
                pageIndex, pageSize, new SimpleResponseListener<InformationVoListResponse>() {
                    @Override
                    public void onSuccess(InformationVoListResponse response) {
                        onDataSuccess(response, isPull);
                    }

                    @Override
                    public void onError(HError error) {
                        onDataError(isPull);
                    }
                });
    }

    /**
     * A delivered response can still report failure; isSuccess false is handled exactly like a
     * network error through onDataError.
     */
    private void onDataSuccess(InformationVoListResponse response, boolean isPull) {
        if (response.isSuccess()) {
            // The total from the response module is set before the rows are handed to the adapter.
            adapter.setTotal(response.response.getModule().total);
            if (isPull) {
                adapter.fillPullData(response.response.getModule().rows);
            } else {
                adapter.fillLazyData(response.response.getModule().rows);
            }
            // The no-data placeholder shows only for the logged-in user's own empty list: mine
            // list, no rows and no volunteerId argument. A volunteerId of "0" also loads the own
            // list but leaves the placeholder hidden. Every other case hides it, so a later
            // non-empty page clears an earlier placeholder.
            if(listType==LIST_TYPE_MINE&& CollectionUtils.isEmpty(adapter.getList())&&volunteerId == null){
                linNoData.setVisibility(View.VISIBLE);
            }else {
                linNoData.setVisibility(View.GONE);
            }

        } else {
            onDataError(isPull);
        }
    }

    /**
     * Routes the failure to the adapter's error handler for whichever kind of request, pull or
     * lazy, started the load.
     */
    private void onDataError(boolean isPull) {
        if (isPull) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }

    /**
     * Shared by the row root, content and official-reply views, each of which carries its adapter
     * position under R.id.position, set in getView. The switch has only a default branch, so every
     * such view opens the detail screen after the login check.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    if (user.checkLogin(getActivity())) {
                        // Requires the Integer position tag set in getView; getItem's result is
                        // checked for null before use.
                        InformationVo vo = adapter.getItem((int) view.getTag(R.id.position));
                        if (vo != null) {
                            // Passes the clue id as a string and whether this is the mine list;
                            // the false flag after that is what separates this launch from the
                            // comment-count click, which passes true.
                            ClueDetailActivity.launch(getActivity(), null, String.valueOf(vo
                                    .information.id), listType == LIST_TYPE_MINE, false,
                                    0, 0, null);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Caches the row's child views on the convertView tag so recycled rows skip findViewById. The
     * six image slots form two rows of three: imageLayout holds image1 to image3 and imageLayout2
     * holds image4 to image6.
     */
    class ViewHolder {
        public View rootView;
        public RemoteCircleImageView userHead;
        public ImageView vIcon;
        public TextView userName;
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
        public LinearLayout imageLayout2;
        public RemoteImageView image4;
        public RemoteImageView image5;
        public RemoteImageView image6;

        public View voiceLayout;
        public View transparentView;
    }

    /**
     * Tag set on each thumbnail: info supplies the full image list for the preview, and
     * clickIndex, 0 to 5, is the slot number used as the preview's starting page.
     */
    class ImageClickTag {
        final InformationVo info;
        final int clickIndex;

        public ImageClickTag(InformationVo info, int clickIndex) {
            this.info = info;
            this.clickIndex = clickIndex;
        }
    }


    /**
     * Acts only in the concern list and sends nothing for any other list type. It removes the
     * concern on the server for the current user and drops the item locally only when the server
     * reports success with a true module. It is called from the deletion event and from the
     * overlay on deleted items.
     */
    private void deleteConcern(final InformationVo mInformationVo) {
        if (listType == LIST_TYPE_MY_CONCERT) {
            API.deleteClueConcern(  getActivity(), 0, mInformationVo.information.id,
                    user.getId(), new SimpleResponseListener<BooleanResponse>() {
                        @Override
                        public void onSuccess(BooleanResponse response) {
                            // The response can come back after the screen has started finishing,
                            // so the list and toast are only touched before that.
                            if (!isFinishing()) {
                                if (response.isSuccess() && response.response.getModule()) {
                                    adapter.getList().remove(mInformationVo);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.toast(getActivity(), response.getErrorMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(HError error) {
                            // Separates no connectivity, shown with a fixed string, from a request
                            // or server error, shown with its own message; doPraise uses the same
                            // split.
                            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                ToastUtil.toast(getActivity(), R.string.errcode_network_unavailable);
                            } else {
                                ToastUtil.toast(getActivity(), error.getErrorMsg());
                            }
                        }
                    });
        }
    }

    /**
     * Handles only inforType 0 and finds the first loaded item with the deleted id. In the concern
     * list it asks the server to drop the concern through deleteConcern, which removes the row
     * once that succeeds; in other lists it removes the row at once.
     */
    @Subscribe
    public void onEventMainThread(EventDeleteInformation event) {
        InformationVo deleInformation = null;
        if (event.inforType != 0 || adapter == null) {
            return;
        }
        List<InformationVo> informationVoList = adapter.getList();
        if (CollectionUtils.isEmpty(informationVoList))
            return;
        for (InformationVo vo : informationVoList) {
            if (vo.information.id == event.informId) {
                deleInformation = vo;
                break;
            }
        }
        if (deleInformation != null) {
            if (listType == LIST_TYPE_MY_CONCERT) {
                deleteConcern(deleInformation);
            } else {
                adapter.getList().remove(deleInformation);
                adapter.notifyDataSetChanged();
            }
        }
    }

    //---------------------------------Adapter-------------------------------------

    public class ClueAdapter extends PtrLazyLoadAdapter<InformationVo> {
        /**
         * Paged adapter whose rows are bound from InformationVo items. The click listeners below
         * are adapter fields, created once per adapter and shared by all rows.
         */
        public ClueAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        /**
         * Inflates item_clue only when no recycled view is given and otherwise reuses its
         * ViewHolder. Because views are recycled, each visibility, listener and tag below is set
         * on every call, including the off states, so a row does not keep state from an earlier
         * item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_clue, null);
                viewHolder = new ViewHolder();
                viewHolder.rootView = convertView.findViewById(R.id.root_view);
                viewHolder.transparentView = convertView.findViewById(R.id.transparent);
                viewHolder.userHead = ((RemoteCircleImageView) convertView.findViewById(R.id.user_head));
                viewHolder.vIcon = ((ImageView) convertView.findViewById(R.id.v_icon));
                viewHolder.userName = ((TextView) convertView.findViewById(R.id.title));
                viewHolder.content = ((TextView) convertView.findViewById(R.id.content));

                viewHolder.time = ((TextView) convertView.findViewById(R.id.publish_time));
                viewHolder.status = ((TextView) convertView.findViewById(R.id.status));
                viewHolder.officialCommentNum = ((TextView) convertView.findViewById(R.id.official_comment));

                viewHolder.commentCount = ((TextView) convertView.findViewById(R.id.comment_num));
                viewHolder.praiseCount = ((TextView) convertView.findViewById(R.id.praise_num));
                viewHolder.operationButton = convertView.findViewById(R.id.operation_button);


                viewHolder.imageLayout = ((LinearLayout) convertView.findViewById(R.id.image_layout));
                viewHolder.image1 = ((RemoteImageView) convertView.findViewById(R.id.image_1));
                viewHolder.image2 = ((RemoteImageView) convertView.findViewById(R.id.image_2));
                viewHolder.image3 = ((RemoteImageView) convertView.findViewById(R.id.image_3));

                viewHolder.imageLayout2 = ((LinearLayout) convertView.findViewById(R.id.image_layout2));
                viewHolder.image4 = ((RemoteImageView) convertView.findViewById(R.id.image_4));
                viewHolder.image5 = ((RemoteImageView) convertView.findViewById(R.id.image_5));
                viewHolder.image6 = ((RemoteImageView) convertView.findViewById(R.id.image_6));


                viewHolder.voiceLayout = convertView.findViewById(R.id.voice_btn);
                viewHolder.status.setVisibility(View.GONE);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            InformationVo informationVo = getItem(position);

            // delState 1 marks a deleted clue: the transparent overlay is shown and gets
            // onTransparentClick. The else branch hides it and clears its listener, so a recycled
            // row loses the overlay.
            if (informationVo.information.delState == 1) {
                viewHolder.transparentView.setVisibility(View.VISIBLE);
                viewHolder.transparentView.setOnClickListener(onTransparentClick);
            } else {
                viewHolder.transparentView.setVisibility(View.GONE);
                viewHolder.transparentView.setOnClickListener(null);
            }
            // Set even when the overlay is hidden, since onTransparentClick reads this position.
            viewHolder.transparentView.setTag(R.id.position, position);

            Information infor = informationVo.information;
            if (infor != null) {
                viewHolder.userName.setText(infor.nickName);
                // The content starts with the theme label built from themeContentName, and the
                // clue text is appended after it.
                viewHolder.content.setText(buildThemeLabelContentText(informationVo.themeContentName));
                viewHolder.content.append(infor.contentText);
                viewHolder.content.setTag(informationVo);
                viewHolder.time.setText(TimeUtils.parse(infor.reSubmitDate, "yyyy-MM-dd HH:mm"));
                // Status color and text both come from state and reSubmit through Information's
                // lookup methods.
                viewHolder.status.setBackgroundColor(ActivityCompat.getColor(getActivity(),
                        Information.getStateColorRes(infor.state, infor.reSubmit)));
                viewHolder.status.setText(Information.getStateStringRes(infor.state, infor.reSubmit));

                viewHolder.officialCommentNum.setText(getString(R.string.offical_reply_num,
                        infor.officialReplyNum));

                viewHolder.commentCount.setText(getString(R.string.comment_num, infor.commentNum));
                viewHolder.praiseCount.setText(getString(R.string.praise_num, infor.praiseNum));
            }

            // Each clickable child carries the adapter position under R.id.position, and the
            // listeners read it back through adapter.getItem rather than holding the item.
            viewHolder.rootView.setTag(R.id.position, position);
            viewHolder.rootView.setOnClickListener(onItemClickListener);

            viewHolder.content.setTag(R.id.position, position);
            viewHolder.content.setOnClickListener(onItemClickListener);

            viewHolder.officialCommentNum.setTag(R.id.position, position);
            viewHolder.officialCommentNum.setOnClickListener(onItemClickListener);

            viewHolder.operationButton.setTag(R.id.position, position);
            viewHolder.operationButton.setOnClickListener(onOperationClick);

            viewHolder.praiseCount.setTag(R.id.position, position);
            viewHolder.praiseCount.setOnClickListener(onPraiseClick);

            viewHolder.commentCount.setTag(R.id.position, position);
            viewHolder.commentCount.setOnClickListener(onCommentClick);

            // A null header URL falls back to the default head drawable, which also resets the
            // avatar of a recycled row.
            if (informationVo.publishUserHeaderUrl != null) {
                viewHolder.userHead.setImageUri(informationVo.publishUserHeaderUrl);
            } else {
                viewHolder.userHead.setImageResource(R.drawable.icon_default_user_head);
            }
            // The certification badge follows the publisher's certifiedType.
            if (informationVo.certifiedType > 0) {
                viewHolder.vIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.vIcon.setVisibility(View.GONE);
            }

            // On the logged-in user's own list (mine, with volunteerId null or "0"), the badge
            // follows the current user's certification instead, overriding the value just set from
            // the item.
            if(listType==LIST_TYPE_MINE && (volunteerId == null || "0".equals(volunteerId))){
                if (user.getCertifiedType() > 0) {
                    viewHolder.vIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.vIcon.setVisibility(View.GONE);
                }
            }

            // Image grid: no images hides both rows, 1 to 3 images show only the first row, and
            // more than 3 show both. Slots without an image are made INVISIBLE rather than GONE,
            // so the shown thumbnails keep their grid positions.
            if (informationVo.imgAttachFiles == null || informationVo.imgAttachFiles.size() == 0) {
                viewHolder.imageLayout.setVisibility(View.GONE);
                viewHolder.imageLayout2.setVisibility(View.GONE);
            } else {
                // Example with 2 images: image1 and image2 are shown and tagged with indexes 0 and
                // 1, while image3 stays invisible. The loop stops at index 2.
                if (informationVo.imgAttachFiles.size() > 0 && informationVo.imgAttachFiles.size() <= 3) {
                    viewHolder.imageLayout.setVisibility(View.VISIBLE);
                    viewHolder.imageLayout2.setVisibility(View.GONE);
                    viewHolder.image1.setVisibility(View.INVISIBLE);
                    viewHolder.image2.setVisibility(View.INVISIBLE);
                    viewHolder.image3.setVisibility(View.INVISIBLE);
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
                } else if (informationVo.imgAttachFiles.size() > 3) {
                    // Example with 4 images: image1 to image4 are filled and image5 and image6
                    // stay invisible. image1 to image3 need no reset, because more than three
                    // files always fill them. The loop breaks at index 5, so at most six
                    // thumbnails are shown, though the preview still gets every file.
                    viewHolder.imageLayout.setVisibility(View.VISIBLE);
                    viewHolder.imageLayout2.setVisibility(View.VISIBLE);
                    viewHolder.image4.setVisibility(View.INVISIBLE);
                    viewHolder.image5.setVisibility(View.INVISIBLE);
                    viewHolder.image6.setVisibility(View.INVISIBLE);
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
                        } else if (i == 3) {
                            viewHolder.image4.setVisibility(View.VISIBLE);
                            viewHolder.image4.setTag(new ImageClickTag(informationVo, 3));
                            viewHolder.image4.setImageUri(imageFile.thumbnailImgUrl);
                            viewHolder.image4.setOnClickListener(imageOnClickListener);
                        } else if (i == 4) {
                            viewHolder.image5.setVisibility(View.VISIBLE);
                            viewHolder.image5.setTag(new ImageClickTag(informationVo, 4));
                            viewHolder.image5.setImageUri(imageFile.thumbnailImgUrl);
                            viewHolder.image5.setOnClickListener(imageOnClickListener);
                        } else if (i == 5) {
                            viewHolder.image6.setVisibility(View.VISIBLE);
                            viewHolder.image6.setTag(new ImageClickTag(informationVo, 5));
                            viewHolder.image6.setImageUri(imageFile.thumbnailImgUrl);
                            viewHolder.image6.setOnClickListener(imageOnClickListener);
                            break;
                        }
                    }
                }
            }
            // Only the first voice attachment is bound; it is stored as the button's tag for
            // onVoiceClick.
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
         * Requires voice_btn to be a LinearLayout whose first child is the play icon ImageView,
         * which playVoice animates. A missing tag or file path makes the click do nothing.
         */
        private View.OnClickListener onVoiceClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttachFile voiceFile = (AttachFile) view.getTag();
                if (voiceFile == null || voiceFile.physicsFullFileName == null)
                    return;
                LinearLayout layoutVoicePlayer = (LinearLayout) view;
                ImageView voicePlayIcon = (ImageView) layoutVoicePlayer.getChildAt(0);
                playVoice(voiceFile, voicePlayIcon);
            }
        };

        /**
         * Builds the preview list from the physicsFullFileName of every image attachment rather
         * than from the thumbnail URLs, then opens the preview at the tapped slot. For example,
         * tapping image3 of five images opens index 2 of a five-item list.
         */
        private View.OnClickListener imageOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageClickTag tag = (ImageClickTag) view.getTag();
                ArrayList<String> bigImagePathList = new ArrayList<String>(tag.info.imgAttachFiles.size());
                for (AttachFile file : tag.info.imgAttachFiles) {
                    bigImagePathList.add(file.physicsFullFileName);
                }
                PhotoPreviewActivity.launch(getActivity(), bigImagePathList, tag.clickIndex);

            }
        };


        /**
         * Stops and releases any earlier player before creating a new one for this file, so
         * starting a clip ends the one already playing. The listener swaps the icon passed for
         * this clip to the play animation on start and back to the static icon on stop or error.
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
                    // The animation drawable is fetched on each start and has to be started
                    // explicitly after being set on the view.
                    AnimationDrawable voiceAnimDrawable = ((AnimationDrawable) getResources()
                            .getDrawable(R.drawable.voice_btn_play_anim));
                    if (voiceAnimDrawable != null) {
                        voicePlayIcon.setImageDrawable(voiceAnimDrawable);
                        voiceAnimDrawable.start();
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
         * Sends a praise only when praiseState is 0; for an item already praised it just shows a
         * notice.
         */
        private View.OnClickListener onPraiseClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user.checkLogin(getActivity())) {
                    InformationVo vo = adapter.getItem((int) view.getTag(R.id.position));
                    if (vo.praiseState == 0) {
                        doPraise(vo);
                    } else {
                        ToastUtil.toast(getActivity(), R.string.praise_already);
                    }
                }
            }
        };

        /**
         * On a true result it marks the item praised and adds one to praiseNum locally rather than
         * reloading, so 4 becomes 5. The list refresh and success toast run only while the
         * fragment is added.
         */
        private void doPraise(final InformationVo infoVo) {
            API.addInformationPraise(getActivity(),
                    infoVo.information.id, user.getId(),
                    new SimpleResponseListener<BooleanResponse>() {
                        @Override
                        public void onSuccess(BooleanResponse response) {
                            if (!isFinishing()) {
                                if (response.isSuccess() && response.response.getModule()) {
                                    infoVo.praiseState = 1;
                                    infoVo.information.praiseNum = infoVo.information.praiseNum + 1;
                                    if (isAdded()) {
                                        adapter.notifyDataSetChanged();
                                        ToastUtil.toast(getActivity(), R.string.praise_success);
                                    }
                                } else {
                                    ToastUtil.toast(getActivity(), response.getErrorMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(HError error) {
                            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                ToastUtil.toast(getActivity(), R.string.errcode_network_unavailable);
                            } else {
                                ToastUtil.toast(getActivity(), error.getErrorMsg());
                            }
                        }
                    });
        }

        /**
         * Performs the same login check and detail launch as the row click, but passes true for
         * the flag after the mine flag.
         */
        private View.OnClickListener onCommentClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user.checkLogin(getActivity())) {
                    InformationVo vo = adapter.getItem((int) view.getTag(R.id.position));
                    ClueDetailActivity.launch(getActivity(), null, String.valueOf(vo.information.id),
                            listType == LIST_TYPE_MINE, true, 0, 0, null);
                }
            }
        };

        /**
         * Set only on rows whose clue has delState 1. It shows the deleted notice and then calls
         * deleteConcern, which does nothing outside the concern list.
         */
        private View.OnClickListener onTransparentClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user.checkLogin(getActivity())) {
                    InformationVo vo = adapter.getItem((int) view.getTag(R.id.position));
                    ToastUtil.toast(getActivity(), R.string.info_deleted_remind);
                    deleteConcern(vo);
                }
            }
        };

        /**
         * Opens the operation dialog for the tapped item without a login check. The final local
         * informationVo lets both callbacks change or remove that same item later.
         */
        private View.OnClickListener onOperationClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final InformationVo informationVo = adapter.getItem((int) view.getTag(R.id.position));
                if (informationVo != null) {
                    ClueOperationDialog dialog = new ClueOperationDialog(getActivity(),
                            informationVo, new ClueOperationDialog.OperationListener() {
                        @Override
                        public void onDeleteSuccess(int deleteState) {
                            // isAdded guards the list and placeholder update; the delete toast
                            // below runs either way.
                            if (isAdded()) {
                                adapter.getList().remove(informationVo);
                                adapter.notifyDataSetChanged();
                                // When the last row is deleted, the own list with no volunteerId
                                // shows the no-data placeholder; any other list shows the
                                // adapter's empty status text instead.
                                if (adapter.getCount() == 0) {
                                    if(listType == LIST_TYPE_MINE&&volunteerId == null){
                                        linNoData.setVisibility(View.VISIBLE);
                                    }else{
                                        adapter.setEmptyStatus(R.string.no_data_center);
                                        linNoData.setVisibility(View.GONE);
                                    }
                                }
                            }
                            ToastUtil.toast(getActivity(), R.string.delete_success);
                        }

                        @Override
                        public void onConcernSuccess(boolean concern) {
                            // concernNum moves by one either way, so 3 becomes 4 on follow and 2
                            // on unfollow. Unfollowing in the concern list also removes the row.
                            // Unlike delete, the refresh here runs before the isAdded check.
                            if (concern) {
                                informationVo.concernState = 1;
                                informationVo.information.concernNum++;
                            } else {
                                informationVo.concernState = 0;
                                informationVo.information.concernNum--;
                                if (listType == LIST_TYPE_MY_CONCERT) {
                                    adapter.getList().remove(informationVo);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            if (isAdded()) {
                                if (concern) {
                                    ToastUtil.toast(getActivity(), R.string.concern_success);
                                } else {
                                    ToastUtil.toast(getActivity(), R.string.cancel_concern_success);
                                }
                            }
                        }
                    });
                    // Tags the dialog with a fixed event id string before it is shown.
                    dialog.setUmEventId("EVENT_CLUE_LIST_ATTENTION");
                    dialog.show();
                }
            }
        };
    }

    //---------------------------------end Adapter---------------------------------------

    @Override
    public void onClick(View view) {
        // Only the add-clue view is handled, opening AddClueActivity with 0L; any other id falls
        // through and does nothing.
        switch (view.getId()) {
            case R.id.tv_add_clue:
                AddClueActivity.launch(getActivity(),0L);
                break;
        }
    }
}
