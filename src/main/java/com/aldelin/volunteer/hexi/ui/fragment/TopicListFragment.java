/*
 * Shows a pull-to-refresh, lazily paged list of topics in one of three modes chosen by the
 * inherited listType: a public list filtered by department and theme, one volunteer's topics, or
 * the topics the user follows. TopicAdapter pages ten rows at a time and calls back into
 * loadPageData, which routes to one of three API calls. All of their results go through
 * onDataSuccess or onDataError, which either fill a pulled first page or append a lazily loaded
 * one. getView draws each row, and taps on a row, a praise count, an image, an overlay or the
 * operation button open a screen or a dialog, or send an API call. EventBus events keep the loaded
 * list in step with edits made elsewhere, so the fragment registers in onCreate and must
 * unregister in onDestroy.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyboard.utils.EmoticonsUtils;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.photopicker.PhotoPreviewActivity;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AttachFile;
import com.aldelin.volunteer.hexi.api.entity.Topic;
import com.aldelin.volunteer.hexi.api.entity.TopicVo;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.TopicVoListResponse;
import com.aldelin.volunteer.hexi.dialog.ClueOperationDialog;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.eventbus.EventTopicAdded;
import com.aldelin.volunteer.hexi.eventbus.EventTopicChanged;
import com.aldelin.volunteer.hexi.ui.activity.TopicCommentActivity;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;
import com.aldelin.volunteer.hexi.widget.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 话题列表页面
 */

public class TopicListFragment extends SquareBaseListFragment {

    /**
     * 接口需要的字段
     * 我的话题列表接口需要
     */
    private String volunteerId;

    /**
     * 话题列表适配器
     * 其中 v管理员 和 话题删除的 特殊处理
     */
    private TopicAdapter adapter;


    /**
     * Opens the topic's comment screen for the tapped row. The TopicVo comes from the tag that
     * getView sets on rootView, and nothing happens when checkLogin fails or the tag is null. The
     * fourth argument is true only in the LIST_TYPE_MINE list.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (user.checkLogin(getActivity())) {

                TopicVo vo = (TopicVo) v.getTag();

                if (vo != null) {
                    TopicCommentActivity.start(
                            getActivity(),
                            null,
                            vo.casualTalk.id,
                            listType == LIST_TYPE_MINE,
                            0,
                            0,
                            null);
                }

            }
        }
    };

    /**
     * Registers with EventBus so the three onEventMainThread handlers receive events while the
     * fragment exists. Also reads the optional volunteerId argument: a missing bundle or key
     * leaves it null, which loadMyTopicList and getView treat the same as "0".
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册事件订阅
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            /**
             * 当前用户id 非必传，0 :代表志愿者本人，传其它则代表该话题里志愿者
             */
            volunteerId = bundle.getString("volunteerId");
        }
    }

    /**
     * Counterpart of the register call in onCreate. Without it, EventBus keeps a reference to the
     * destroyed fragment and goes on calling its handlers, which touch the adapter and
     * getActivity().
     */
    @Override
    public void onDestroy() {
        //解除订阅
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Row clicks go to the listeners that getView sets on each view, not to this method, which
     * does nothing.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Builds the adapter only once: later calls find it set and return, so the listener and the
     * first load are not repeated. A pull reaches loadPageData with isFresh true, and a lazy load
     * at the end of the list with false. That flag travels through the API callback and decides
     * whether rows replace or extend the list.
     */
    @Override
    protected void initAdapter() {
        if (adapter == null) {
            adapter = new TopicAdapter(getActivity(), ptrLazyListView);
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
            // resetAndLoad is the same call the topic-added handler uses to reload. Here it
            // requests the first data right after the adapter is attached to the list view.
            adapter.resetAndLoad();
        }
    }

    /**
     * 每页加载数据。
     * 根据listType的值判断加载哪种类型的话题信息
     *
     * @param pageNum  请求第几页
     * @param pageSize 每页展示个数
     * @param isFresh  是否是下拉刷新的请求，否则就是滚动到最后需要加载下一页的请求
     */
    private void loadPageData(int pageNum,
                              int pageSize,
                              boolean isFresh) {
        // Cases 1, 2 and 3 pick the public list, one volunteer's topics and the followed topics.
        // Any other listType sends no request, so no callback ever reaches the adapter.
        switch (listType) {
            case 1:
                loadPublicTopicList(pageNum, pageSize, isFresh);
                break;
            case 2:
                loadMyTopicList(pageNum, pageSize, isFresh);
                break;
            case 3:
                loadMyConcernTopicList(pageNum, pageSize, isFresh);
                break;
            default:
                break;
        }

    }

    /**
     * 大家谈列表
     *
     * @param pageNum  页数
     * @param pageSize 每页个数
     * @param isFresh  是否是下拉刷新的请求，否则就是滚动到最后需要加载下一页的请求
     */
    private void loadPublicTopicList(int pageNum,
                                     int pageSize,
                                     final boolean isFresh) {
        // The public request carries the current user's id plus the inherited departmentNo and
        // themeId, so the same fragment serves different theme tabs. Every kind of failure ends in
        // onDataError with the same isFresh flag.
        API.getTopicList(
                null,
                user.getId(),
                departmentNo,
                themeId,
                pageNum, pageSize,
                new SimpleResponseListener<TopicVoListResponse>() {
                    @Override
                    public void onSuccess(TopicVoListResponse response) {
                        onDataSuccess(response, isFresh);
                    }

                    @Override
                    public void onError(HError error) {
                        onDataError(isFresh);
                    }
                });
    }

    /**
     * 获取我发布的话题列表
     *
     * @param pageNum  页数
     * @param pageSize 每页个数
     * @param isFresh  是否是下拉刷新的请求，否则就是滚动到最后需要加载下一页的请求
     */
    private void loadMyTopicList(int pageNum,
                                 int pageSize,
                                 final boolean isFresh) {
        String id;
        // A null or "0" volunteerId means the signed-in user. "0" or no argument sends
        // user.getId(), while a value such as "1234" is sent as is to load that volunteer's
        // topics.
        if (volunteerId == null || "0".equals(volunteerId)) {
            id = user.getId();
        } else {
            id = volunteerId;
        }
        API.getMyTopicListNew(
                null,
                id,
                pageNum,
                pageSize,
                new SimpleResponseListener<TopicVoListResponse>() {
                    @Override
                    public void onSuccess(TopicVoListResponse response) {
                        onDataSuccess(response, isFresh);
                    }

                    @Override
                    public void onError(HError error) {
                        onDataError(isFresh);
                    }
                });


    }

    /*
     * 我关注的话题列表
     * @param pageNum
     * @param pageSize
     * @param isFresh
     */
    private void loadMyConcernTopicList(int pageNum,
                                        int pageSize,
                                        final boolean isFresh) {
        // Unlike the other two loaders, this request passes no user id; it sends only the paging
        // arguments and the callback.
        API.getMyConcernTopicList(
                null,
                pageNum,
                pageSize,
                new SimpleResponseListener<TopicVoListResponse>() {
                    @Override
                    public void onSuccess(TopicVoListResponse response) {
                        onDataSuccess(response, isFresh);
                    }

                    @Override
                    public void onError(HError error) {
                        onDataError(isFresh);
                    }
                });
    }

    /**
     * 得到列表后，设置总数并将列表数据加入adapter
     *
     * @param response
     * @param isFresh
     */
    private void onDataSuccess(TopicVoListResponse response, boolean isFresh) {
        // A response whose isSuccess is false is handled the same as a transport error. The
        // server's total is stored on the adapter with each page of rows. isFresh picks
        // fillPullData for a refresh and fillLazyData for a page appended at the end.
        if (response.isSuccess()) {
            adapter.setTotal(response.response.getModule().total);
            if (isFresh) {
                adapter.fillPullData(response.response.getModule().rows);
            } else {
                adapter.fillLazyData(response.response.getModule().rows);
            }
        } else {
            onDataError(isFresh);
        }
    }

    /**
     * 获取话题列表数据失败后调用。
     *
     * @param isFresh
     */
    private void onDataError(boolean isFresh) {
        // Reports the failure on the side that made the request, pull or lazy. As a result, each
        // API callback ends in exactly one fill call or one error call on the adapter.
        if (isFresh) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }

    /**
     * 删除此帖子对应的关注关系。只适用于我的关注页面
     */
    private void deleteConcern(final TopicVo mTopicVo) {
        // Only the followed-topics list sends the request; in any other listType the call does
        // nothing. The row is removed from the loaded list only when the reply succeeds and its
        // module is true; otherwise the server's message is shown. The isFinishing check stops a
        // late reply from touching a closing screen. The error path checks the network first, so a
        // missing connection gets its own message.
        if (listType == LIST_TYPE_MY_CONCERT) {
            API.deleteTopicConcern(getActivity(),
                    mTopicVo.casualTalk.id,
                    user.getId(),
                    new SimpleResponseListener<BooleanResponse>() {
                        @Override
                        public void onSuccess(BooleanResponse response) {
                            if (!isFinishing()) {
                                if (response.isSuccess()
                                        && response.response.getModule()) {
                                    adapter.getList().remove(mTopicVo);
                                    adapter.notifyDataSetChanged();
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
    }

    /**
     * 话题添加进行实时刷新
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(EventTopicAdded event) {
        /**
         * 比较id值相等说明话题添加到当前的主题
         * 我的话题刷新的同步是刷新
         */
        if (adapter != null) {
            // Any of three conditions reloads from the start: a tab whose themeName is the literal
            // "最新", the LIST_TYPE_MINE list, or a tab whose themeId equals the event's themeId
            // converted to a string. Other tabs keep their loaded pages.
            if ("最新".equals(themeName)) {
                adapter.resetAndLoad();
            } else if (listType == LIST_TYPE_MINE) {
                adapter.resetAndLoad();
            } else if (String.valueOf(event.themeId).equals(themeId)) {
                adapter.resetAndLoad();
            }
        }
    }

    /**
     * 修改信息删除
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(EventDeleteInformation event) {
        // Only events with inforType 5 are handled. The first loaded entry whose topic id equals
        // informId is chosen; an empty list or no match leaves the view untouched.
        if (event.inforType == 5) {
            if (adapter != null) {
                List<TopicVo> topicVoList = adapter.getList();
                if (!CollectionUtils.isEmpty(topicVoList)) {
                    TopicVo deleTopic = null;
                    for (TopicVo vo : topicVoList) {
                        if (vo.casualTalk.id == event.informId) {
                            deleTopic = vo;
                            break;
                        }
                    }
                    /**
                     * 在我关注列表中，需要将此关注从远端服务器上删除
                     */
                    if (deleTopic != null) {
                        // In the followed list, the entry leaves the screen only after
                        // deleteConcern's server call succeeds. In any other list it is dropped
                        // from the local list at once.
                        if (listType == LIST_TYPE_MY_CONCERT) {
                            deleteConcern(deleTopic);
                        } else {
                            adapter.getList().remove(deleTopic);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * 在话题详情中对点赞,评论，关注操作后，间散到的替换列表中相同的信息，
     * 对应数据体会也就直接可以得到刷新
     */
    @Subscribe
    public void onEventMainThread(EventTopicChanged event) {
        // Copies the counters and the praise and follow states from the event's TopicVo into each
        // loaded entry with the same topic id, then redraws. The row then shows what the detail
        // screen changed, without a reload. The loop does not break, so duplicate ids are all
        // updated and deleTopic ends as the last match.
        if (adapter != null) {
            List<TopicVo> topicVoList = adapter.getList();
            TopicVo deleTopic = null;
            if (topicVoList != null) {
                for (TopicVo vo : topicVoList) {
                    if (vo.casualTalk.id == event.topicVo.casualTalk.id) {
                        vo.casualTalk.praiseNum = event.topicVo.casualTalk.praiseNum;
                        vo.casualTalk.commentNum = event.topicVo.casualTalk.commentNum;
                        vo.casualTalk.concernNum = event.topicVo.casualTalk.concernNum;
                        vo.concernState = event.topicVo.concernState;
                        vo.praiseState = event.topicVo.praiseState;
                        vo.casualTalk.views = event.topicVo.casualTalk.views;
                        deleTopic = vo;
                    }
                }
                // In the followed list, an event with concernState 0 removes the matched entry.
                // For example, unfollowing in the detail screen makes that row disappear here.
                if (listType == LIST_TYPE_MY_CONCERT) {
                    if (event.topicVo.concernState == 0 && deleTopic != null) {
                        adapter.getList().remove(deleTopic);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds row drawing and row actions to the paged adapter. Its listeners are fields shared by
     * all rows. Each listener reads its TopicVo or ImageClickTag from the tapped view's tag, which
     * getView sets when it binds that view, so a recycled row acts on the item it currently shows.
     */
    public class TopicAdapter extends PtrLazyLoadAdapter<TopicVo> {

        /**
         * One builder reused for every row: it is cleared, then filled with the theme label and
         * the content text before being set on the content view.
         */
        private SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();

        public TopicAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        /**
         * Praise can only be added. After the login check, praiseState 0 sends doPraise, and any
         * other value just shows the already-praised message.
         */
        private View.OnClickListener onPraiseClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.checkLogin(getActivity())) {
                    TopicVo topicVo = (TopicVo) v.getTag();
                    if (topicVo.praiseState == 0) {
                        doPraise(topicVo);
                    } else {
                        ToastUtil.toast(getActivity(), R.string.praise_already);
                    }
                }
            }
        };

        /**
         * Bound only on rows whose topic has delState 1, where the overlay covers the row. The tap
         * shows the deleted-topic message and then calls deleteConcern, which removes the follow
         * only in the followed list; in other lists only the message appears.
         */
        private View.OnClickListener onTransparentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.checkLogin(getActivity())) {
                    TopicVo topicVo = (TopicVo) v.getTag();
                    /**
                     * 删除此帖子对应的关注关系。只适用于我的关注页面
                     */
                    ToastUtil.toast(getActivity(), R.string.info_deleted_remind);
                    deleteConcern(topicVo);
                }
            }
        };

        /**
         * Opens the full-size preview with the physicsFullFileName of every attachment, not only
         * the six thumbnails drawn, starting at the tapped index. For example, with eight images,
         * tapping the third thumbnail passes all eight paths and index 2.
         */
        private View.OnClickListener imageOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageClickTag tag = (ImageClickTag) v.getTag();
                ArrayList<String> bigImagePathList = new ArrayList<String>(tag.info.imgAttachFiles.size());
                for (AttachFile file : tag.info.imgAttachFiles) {
                    bigImagePathList.add(file.physicsFullFileName);
                }
                PhotoPreviewActivity.launch(
                        getActivity(), bigImagePathList, tag.clickIndex);
            }
        };

        /**
         * 操作按钮：弹出删除/关注操作对话框
         */
        private View.OnClickListener onOperationClick = new View.OnClickListener() {
            // The dialog reports back through two callbacks. onDeleteSuccess removes the entry
            // while the fragment is still added, then picks a message by type: 1 means deleted, 2
            // means updated, and any other type shows nothing. onConcernSuccess sets concernState
            // and moves concernNum by one. A topic with 4 followers shows 5 after a follow and 3
            // after an unfollow, and an unfollow in the followed list also removes the entry.
            @Override
            public void onClick(View v) {
                final TopicVo topicVo = (TopicVo) v.getTag();
                if (topicVo != null) {
                    ClueOperationDialog dialog = new ClueOperationDialog(getActivity(), topicVo,
                            new ClueOperationDialog.OperationListener() {
                                @Override
                                public void onDeleteSuccess(int type) {
                                    if (isAdded()) {
                                        adapter.getList().remove(topicVo);
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (type == 1) {
                                        ToastUtil.toast(getActivity(), R.string.delete_success);
                                    } else if (type == 2) {
                                        ToastUtil.toast(getActivity(), R.string.update_success);
                                    }
                                }

                                @Override
                                public void onConcernSuccess(boolean value) {
                                    if (value) {
                                        topicVo.concernState = 1;
                                        topicVo.casualTalk.concernNum = topicVo.casualTalk.concernNum + 1;
                                    } else {
                                        topicVo.concernState = 0;
                                        topicVo.casualTalk.concernNum = topicVo.casualTalk.concernNum - 1;
                                        if (listType == LIST_TYPE_MY_CONCERT) {
                                            adapter.getList().remove(topicVo);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    if (isAdded()) {
                                        if (value) {
                                            ToastUtil.toast(getActivity(), R.string.concern_success);
                                        } else {
                                            ToastUtil.toast(getActivity(), R.string.cancel_concern_success);
                                        }
                                    }
                                }
                            });
                    dialog.setUmEventId("EVENT_TOPIC_LIST_ATTENTION");
                    dialog.show();
                }
            }
        };

        /**
         * Holder pattern: a new row inflates item_topic, looks up its views once and keeps them in
         * a ViewHolder stored as the row's tag, and a recycled row reads that holder back.
         * Visibility, tags and listeners are set again on each bind because a recycled row still
         * carries the previous item's values.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = TopicListFragment.this.layoutInflater.inflate(R.layout.item_topic, null);

                viewHolder = new ViewHolder();

                viewHolder.stick = (ImageView) convertView.findViewById(R.id.iv_stick);
                viewHolder.rootView = convertView.findViewById(R.id.root_view);
                viewHolder.transparentView = convertView.findViewById(R.id.transparent);
                viewHolder.userHead = (RemoteCircleImageView) convertView.findViewById(R.id.user_head);
                viewHolder.vIcon = (ImageView) convertView.findViewById(R.id.v_icon);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.title);
                viewHolder.content = (TextViewFixTouchConsume) convertView.findViewById(R.id.content);
                viewHolder.time = (TextView) convertView.findViewById(R.id.publish_time);
                viewHolder.commentNum = (TextView) convertView.findViewById(R.id.comment_num);
                viewHolder.praiseNum = (TextView) convertView.findViewById(R.id.praise_num);
                viewHolder.operationButton = (ImageView) convertView.findViewById(R.id.operation_button);

                viewHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
                viewHolder.image1 = (RemoteImageView) convertView.findViewById(R.id.image_1);
                viewHolder.image2 = (RemoteImageView) convertView.findViewById(R.id.image_2);
                viewHolder.image3 = (RemoteImageView) convertView.findViewById(R.id.image_3);

                viewHolder.imageLayout2 = (LinearLayout) convertView.findViewById(R.id.image_layout2);

                viewHolder.image4 = (RemoteImageView) convertView.findViewById(R.id.image_4);
                viewHolder.image5 = (RemoteImageView) convertView.findViewById(R.id.image_5);
                viewHolder.image6 = (RemoteImageView) convertView.findViewById(R.id.image_6);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            TopicVo topicVo = getItem(position);

            // delState 1 shows the overlay and gives it the overlay listener. Otherwise the
            // overlay is hidden and its listener cleared, so a reused row cannot fire it for a
            // topic that is not deleted.
            if (topicVo.casualTalk.delState == 1) {
                viewHolder.transparentView.setVisibility(View.VISIBLE);
                viewHolder.transparentView.setOnClickListener(onTransparentClick);
            } else {
                viewHolder.transparentView.setVisibility(View.GONE);
                viewHolder.transparentView.setOnClickListener(null);
            }
            viewHolder.transparentView.setTag(topicVo);
            viewHolder.rootView.setTag(topicVo);
            viewHolder.rootView.setOnClickListener(onItemClickListener);
            viewHolder.operationButton.setTag(topicVo);
            viewHolder.operationButton.setOnClickListener(onOperationClick);
            Topic topic = topicVo.casualTalk;
            if (topic != null) {
                // The top marker needs both topState "1" and the LIST_TYPE_PUBLIC list; in other
                // lists a pinned topic shows no marker.
                if ("1".equals(topic.topState) && listType == LIST_TYPE_PUBLIC) {
                    viewHolder.stick.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.stick.setVisibility(View.GONE);
                }
                viewHolder.userName.setText(topic.nickName);
                // The label built from themeContentName goes before the topic text. The combined
                // builder is passed to buildFace before it is set on the view.
                mSpanBuilder.clear();
                mSpanBuilder.append(buildThemeLabelContentText(topic.themeContentName));
                mSpanBuilder.append(topic.contentText);
                EmoticonsUtils.buildFace(getActivity(), viewHolder.content, mSpanBuilder);
                viewHolder.content.setText(mSpanBuilder);
                viewHolder.content.setTag(topicVo);
                viewHolder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                // publishDate is a string that must hold a whole number, because Long.parseLong
                // throws NumberFormatException for anything else, null included. It is shown in
                // yyyy-MM-dd HH:mm format.
                viewHolder.time.setText(TimeUtils.parse(Long.parseLong(topic.publishDate), "yyyy-MM-dd HH:mm"));
                viewHolder.commentNum.setText(String.valueOf(topic.commentNum));
                viewHolder.praiseNum.setText(String.valueOf(topic.praiseNum));
            }
            setCommentIcon(viewHolder.commentNum, topicVo.casualTalk.commentNum);
            setPraiseIcon(viewHolder.praiseNum, topicVo.praiseState);

            //设置点赞按钮并且响应数据
            viewHolder.praiseNum.setTag(topicVo);
            viewHolder.praiseNum.setOnClickListener(onPraiseClick);

            // A null header URL falls back to the default head drawable instead of loading a
            // remote image.
            if (topicVo.publishUserHeaderUrl != null) {
                viewHolder.userHead.setImageUri(topicVo.publishUserHeaderUrl);
            } else {
                viewHolder.userHead.setImageResource(R.drawable.icon_default_user_head);
            }

            // The badge follows the topic's certifiedType. The exception is the LIST_TYPE_MINE
            // list showing the signed-in user's own topics (volunteerId null or "0"), where the
            // current user's certifiedType decides.
            if (topicVo.certifiedType > 0) {
                viewHolder.vIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.vIcon.setVisibility(View.GONE);
            }
            if (listType == LIST_TYPE_MINE && (volunteerId == null || "0".equals(volunteerId))) {
                if (user.getCertifiedType() > 0) {
                    viewHolder.vIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.vIcon.setVisibility(View.GONE);
                }
            }

            // There are six thumbnail slots in two rows of three, and no images hides both rows.
            // With one to three images, only the first row shows: all three slots start INVISIBLE,
            // not GONE, and each image makes its slot visible. Two images therefore fill slots 1
            // and 2, while slot 3 stays hidden but keeps its space.
            if (topicVo.imgAttachFiles == null || topicVo.imgAttachFiles.size() == 0) {
                //没有图片时隐藏两行图片
                viewHolder.imageLayout.setVisibility(View.GONE);
                viewHolder.imageLayout2.setVisibility(View.GONE);
            } else if (topicVo.imgAttachFiles.size() > 0 && topicVo.imgAttachFiles.size() <= 3) {
                //1到3张图片只显示第一行
                viewHolder.imageLayout.setVisibility(View.VISIBLE);
                viewHolder.imageLayout2.setVisibility(View.GONE);
                viewHolder.image1.setVisibility(View.INVISIBLE);
                viewHolder.image2.setVisibility(View.INVISIBLE);
                viewHolder.image3.setVisibility(View.INVISIBLE);
                for (int i = 0; i < topicVo.imgAttachFiles.size(); i++) {
                    AttachFile imageFile = topicVo.imgAttachFiles.get(i);
                    if (i == 0) {
                        viewHolder.image1.setVisibility(View.VISIBLE);
                        viewHolder.image1.setTag(new ImageClickTag(topicVo, 0));
                        viewHolder.image1.setImageUri(imageFile.thumbnailImgUrl);
                        viewHolder.image1.setOnClickListener(imageOnClickListener);
                    } else if (i == 1) {
                        viewHolder.image2.setVisibility(View.VISIBLE);
                        viewHolder.image2.setTag(new ImageClickTag(topicVo, 1));
                        viewHolder.image2.setImageUri(imageFile.thumbnailImgUrl);
                        viewHolder.image2.setOnClickListener(imageOnClickListener);
                    } else if (i == 2) {
                        viewHolder.image3.setVisibility(View.VISIBLE);
                        viewHolder.image3.setTag(new ImageClickTag(topicVo, 2));
                        viewHolder.image3.setImageUri(imageFile.thumbnailImgUrl);
                        viewHolder.image3.setOnClickListener(imageOnClickListener);
                        break;
                    }
                }
            } else if (topicVo.imgAttachFiles.size() > 3) {
                viewHolder.imageLayout.setVisibility(View.VISIBLE);
                viewHolder.imageLayout2.setVisibility(View.VISIBLE);
                viewHolder.image4.setVisibility(View.INVISIBLE);
                viewHolder.image5.setVisibility(View.INVISIBLE);
                viewHolder.image6.setVisibility(View.INVISIBLE);
                // With more than three images, slots 1 to 3 always receive an image, so only slots
                // 4 to 6 are reset first. The loop breaks at index 5, so a topic with nine images
                // shows only the first six thumbnails.
                for (int i = 0; i < topicVo.imgAttachFiles.size(); i++) {
                    AttachFile imageFile = topicVo.imgAttachFiles.get(i);
                    if (i == 0) {
                        viewHolder.image1.setVisibility(View.VISIBLE);
                        viewHolder.image1.setTag(new ImageClickTag(topicVo, 0));
                        viewHolder.image1.setImageUri(imageFile.thumbnailImgUrl);
                        viewHolder.image1.setOnClickListener(imageOnClickListener);
                    } else if (i == 1) {
                        viewHolder.image2.setVisibility(View.VISIBLE);
                        viewHolder.image2.setTag(new ImageClickTag(topicVo, 1));
                        viewHolder.image2.setImageUri(imageFile.thumbnailImgUrl);
                        viewHolder.image2.setOnClickListener(imageOnClickListener);
                    } else if (i == 2) {
                        viewHolder.image3.setVisibility(View.VISIBLE);
                        viewHolder.image3.setTag(new ImageClickTag(topicVo, 2));
                        viewHolder.image3.setImageUri(imageFile.thumbnailImgUrl);
                        viewHolder.image3.setOnClickListener(imageOnClickListener);
                    } else if (i == 3) {
                        viewHolder.image4.setVisibility(View.VISIBLE);
                        viewHolder.image4.setTag(new ImageClickTag(topicVo, 3));
                        viewHolder.image4.setImageUri(imageFile.thumbnailImgUrl);
                        viewHolder.image4.setOnClickListener(imageOnClickListener);
                    } else if (i == 4) {
                        viewHolder.image5.setVisibility(View.VISIBLE);
                        viewHolder.image5.setTag(new ImageClickTag(topicVo, 4));
                        viewHolder.image5.setImageUri(imageFile.thumbnailImgUrl);
                        viewHolder.image5.setOnClickListener(imageOnClickListener);
                    } else if (i == 5) {
                        viewHolder.image6.setVisibility(View.VISIBLE);
                        viewHolder.image6.setTag(new ImageClickTag(topicVo, 5));
                        viewHolder.image6.setImageUri(imageFile.thumbnailImgUrl);
                        viewHolder.image6.setOnClickListener(imageOnClickListener);
                        break;
                    }
                }
            }
            return convertView;
        }

        /**
         * 点赞
         */
        private void doPraise(final TopicVo topicVo) {
            // Sends the praise. When the server module is true, it marks the entry praised and
            // raises praiseNum by one locally instead of reloading, so 7 becomes 8. The redraw and
            // success message need the fragment still added, and a refusal shows the server's
            // message. The error path matches deleteConcern: no network gives the fixed message,
            // otherwise the error's own text is shown.
            API.addTopicPraise(
                    getActivity(),
                    topicVo.casualTalk.id,
                    user.getId(),
                    new SimpleResponseListener<BooleanResponse>() {
                        @Override
                        public void onSuccess(BooleanResponse response) {
                            if (!isFinishing()) {
                                if (response.isSuccess()
                                        && response.response.getModule()) {
                                    topicVo.praiseState = 1;
                                    topicVo.casualTalk.praiseNum = topicVo.casualTalk.praiseNum + 1;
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
         * Holds the views found once per inflated row, so getView can rebind without repeating the
         * lookups.
         */
        class ViewHolder {
            public View rootView;
            public View transparentView;
            public ImageView stick;
            public RemoteCircleImageView userHead;
            public ImageView vIcon;
            public TextView userName;
            public TextViewFixTouchConsume content;
            public TextView time;
            public ImageView operationButton;

            public LinearLayout imageLayout;
            public RemoteImageView image1;
            public RemoteImageView image2;
            public RemoteImageView image3;

            public LinearLayout imageLayout2;
            public RemoteImageView image4;
            public RemoteImageView image5;
            public RemoteImageView image6;

            public TextView commentNum;
            public TextView praiseNum;
        }

        /**
         * Tag for each thumbnail. It pairs the topic with the slot's 0-based position, so the one
         * shared image listener knows which paths to collect and where the preview starts.
         */
        class ImageClickTag {
            final TopicVo info;// 信息对象
            final int clickIndex;// 图片索引

            public ImageClickTag(TopicVo vo, int index) {
                info = vo;
                clickIndex = index;
            }

        }

    }

}
