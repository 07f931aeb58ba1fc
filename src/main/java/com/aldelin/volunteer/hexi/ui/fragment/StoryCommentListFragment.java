/*
 * Shows the comment list of one story, identified by clue_id, inside StoryDetailActivity. onCreate
 * takes the host activity and its clue. onCreateView keeps one list view and adapter across view
 * rebuilds. The adapter's lazy-page callback calls loadPageData, which fetches a page and feeds it
 * back to the adapter or reports an error. Tapping your own comment opens an action dialog;
 * tapping anyone else's comment hands it to the host activity as the reply target. A delete or
 * update posts EventDeleteComment, lowers the host's comment count, refreshes the story and
 * reloads the list from the start.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.keyboard.utils.EmoticonsUtils;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.mobilelibrary.widget.ActionSheetDialog;
import com.aldelin.mobilelibrary.widget.ActionSheetHelper;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListAdapter;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListView;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.Comment;
import com.aldelin.volunteer.hexi.api.entity.RevelationVo;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.CommentListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteComment;
import com.aldelin.volunteer.hexi.ui.activity.StoryDetailActivity;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;
import com.aldelin.volunteer.hexi.widget.ScrollableHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 故事评论列表的fragment
 */
public class StoryCommentListFragment extends ScrollableFragment implements View.OnClickListener, ScrollableHelper.ScrollableContainer {
    /**
     * Created on the first onCreateView and kept, so later view rebuilds reattach the same list.
     */
    LazyLoadListView lazyLoadListView;
    private LazyLoadListAdapter<Comment> adapter;
    private long clueId;
    /**
     * Comment from the last tap. deleteComment and updateCommentShowSate clear it before their
     * request, so a repeated tap does nothing until a new comment is picked.
     */
    private Comment mCurrComment;
    StoryDetailActivity hostActivity;
    /**
     * Created on first use in setContent and shared by every reply row.
     */
    private ForegroundColorSpan mColorSpan;

    /**
     * One scratch builder used by setContent for every row; it is cleared before each reply text
     * is built.
     */
    private SpannableStringBuilder mBuilder;

    /**
     * Taken from the host in onCreate; getView compares clue.revelation.nickName with each
     * commenter to mark the author.
     */
    RevelationVo clue;

    /**
     * The item comes from parent.getAdapter(), so the position counts header and footer rows. Any
     * item that is not a Comment is ignored.
     */
    private AdapterView.OnItemClickListener mCommentItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter == null || adapter.getList() == null) {
                return;
            }
            Object commentItem = parent.getAdapter().getItem(position);
            if (commentItem == null || !(commentItem instanceof Comment)) {
                return;
            }

            //判断是否是自己发出的评论，自己的评论操作是弹出dialog框，用户的评论操作是弹出键盘评论
            mCurrComment = (Comment) commentItem;
            // The numeric commentUserId is turned into a string by concatenation so it can be
            // compared with the signed-in user's string id.
            if (("" + mCurrComment.commentUserId).equals(App.getApplication().getUser_2().getId())) {
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_my_comment_operation, null);
                dialogView.findViewById(R.id.reply_comment).setOnClickListener(StoryCommentListFragment.this);
                dialogView.findViewById(R.id.delete_comment).setOnClickListener(StoryCommentListFragment.this);
                dialogView.findViewById(R.id.update_comment).setOnClickListener(StoryCommentListFragment.this);
                dialogView.findViewById(R.id.cancel).setOnClickListener(StoryCommentListFragment.this);
                // The update row is hidden, so only reply, delete and cancel can be tapped in this
                // dialog.
                dialogView.findViewById(R.id.update_comment).setVisibility(View.GONE);
                operationDialog = ActionSheetHelper.createActionDialog(getActivity(), dialogView);
                operationDialog.show();
            } else {
                hostActivity.setReplyComment(mCurrComment);
            }

        }
    };
    private ActionSheetDialog operationDialog;

    /**
     * Stores the story id under clue_id, which onCreate reads back.
     */
    public static StoryCommentListFragment newInstance(long clueId) {
        StoryCommentListFragment fragment = new StoryCommentListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("clue_id", clueId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof StoryDetailActivity) {
            hostActivity = (StoryDetailActivity) getActivity();
        }

        mBuilder = new SpannableStringBuilder();

        clueId = getArguments().getLong("clue_id");

        // hostActivity is used here without a check, so this fragment needs a StoryDetailActivity
        // as host.
        clue = hostActivity.getClue();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (lazyLoadListView == null) {
            lazyLoadListView = (LazyLoadListView) inflater.inflate(R.layout.fragment_clue_comment, null);
        } else {
            // A view can have only one parent, so the kept list is detached from its old container
            // before being returned again.
            if (lazyLoadListView.getParent() != null) {
                ((ViewGroup) lazyLoadListView.getParent()).removeView(lazyLoadListView);
            }
        }
        // The adapter is built only once. resetAndLoad asks for the first page through onLazy,
        // which calls loadPageData with a page size of 10.
        if (adapter == null) {
            adapter = new StoryCommentListAdapter(getActivity(), lazyLoadListView);
            adapter.setPageSize(10);
            adapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
                @Override
                public void onLazy(int page, int pageSize) {
                    loadPageData(page, pageSize);
                }
            });
            adapter.resetAndLoad();

            // Set only with the first adapter; the list view is reused, so the listener stays
            // attached.
            lazyLoadListView.setOnItemClickListener(mCommentItemClickListener);
        }
        return lazyLoadListView;
    }

    public void reloadData() {
        // Does nothing before the fragment is attached or before onCreateView has made the
        // adapter.
        if (isAdded() && adapter != null) {
            adapter.resetAndLoad();
        }
    }

    /**
     * Fetches one page of comments for clueId. A success fills in the adapter's total and rows. A
     * response the server marks as failed only shows its message. A network error shows a toast
     * and calls onLazyDataError on the adapter.
     */
    private void loadPageData(int page, int pageSize) {
        API.getCommentList(getActivity(), clueId, 8L, page, pageSize,
                new SimpleResponseListener<CommentListResponse>() {
                    @Override
                    public void onSuccess(CommentListResponse response) {
                        if (response.isSuccess()) {
                            if (response.isSuccess()) {
                                adapter.setTotal(response.response.getModule().total);
                                adapter.fillLazyData(response.response.getModule().rows);
                            } else {
                                // 报告数据错误。
                                adapter.onLazyDataError();
                            }
                        } else {
                            ToastUtil.toast(getActivity(), response.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        ToastUtil.toast(getActivity(), error.getErrorMsg());
                        adapter.onLazyDataError();
                    }
                });
    }

    @Override
    public View getScrollableView() {
        return lazyLoadListView;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView name;
        public TextView time;
        public TextView reply;
        public ImageView conmet_item_icon;
        public RemoteCircleImageView icon;
        public ImageView v_icon;
        public View spaceView;
    }

    public class StoryCommentListAdapter extends LazyLoadListAdapter<Comment> {


        public StoryCommentListAdapter(Context context, LazyLoadListView lazyListView) {
            super(context, lazyListView);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final Comment entity = getItem(position);
            // A recycled view without a tag is inflated fresh, just like a missing one.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_comment, null);
                holder = new ViewHolder();
                holder.v_icon = (ImageView) convertView.findViewById(R.id.v_icon);
                holder.name = (TextView) convertView.findViewById(R.id.comment_item_name);
                holder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
                holder.reply = (TextView) convertView.findViewById(R.id.comment_item_reply);
                holder.icon = (RemoteCircleImageView) convertView.findViewById(R.id.comment_item_icon);
                holder.spaceView = convertView.findViewById(R.id.view_space);
                holder.conmet_item_icon = (ImageView) convertView.findViewById(R.id.conmet_item_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The layout may lack view_space, hence the null check.
            if (holder.spaceView != null)
                holder.spaceView.setVisibility(View.VISIBLE);
            // commentType 0 is a top-level comment, dated by commentDate with no reply prefix. Any
            // other type is a reply, dated by replyDate and prefixed with replyNickName.
            if (entity.commentType == 0) {
                holder.time.setText(ServerTimeUtils.TimeToDisplaySecond(Long.valueOf(entity.commentDate)));
                setContent(holder.reply, "", entity.contentText);
            } else {
                holder.time.setText(ServerTimeUtils.TimeToDisplaySecond(Long.valueOf(entity.replyDate)));
                setContent(holder.reply, entity.replyNickName, entity.contentText);
            }

            // The filtered name is written back into the entity, so the author check below and
            // later renders use the same filtered value.
            String nickName = entity.commentNickName;
            if (nickName != null) {
                nickName = StringUtils.filterEnter(nickName);
                entity.commentNickName = nickName;
            }

            holder.name.setText(nickName);
            if (entity.commentHeaderUrl != null) {
                holder.icon.setImageUri(entity.commentHeaderUrl);
            } else {
                holder.icon.setImageResource(R.drawable.icon_default_user_head);
            }

            Long certifyType = entity.certifiedType;
            // The verified icon shows only for a positive certifiedType; null, zero or negative
            // hides it.
            if (certifyType != null && certifyType > 0) {
                //认证
                holder.v_icon.setVisibility(View.VISIBLE);
            } else {
                holder.v_icon.setVisibility(View.GONE);
            }

            String conNickName = entity.commentNickName;
            String bnickName = clue.revelation.nickName;

            // Both branches set the visibility, because recycled rows would otherwise keep the
            // author badge from an earlier comment.
            if (!StringUtils.isEmpty(conNickName) && !StringUtils.isEmpty(bnickName)
                    && conNickName.equals(bnickName)) {
                holder.conmet_item_icon.setVisibility(View.VISIBLE);
            } else {
                holder.conmet_item_icon.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    public void setContent(TextView tv_content, String replyNick, String content) {
        if (TextUtils.isEmpty(replyNick)) {
            EmoticonsUtils.displayFace(getActivity(), tv_content, content, mBuilder);
        } else {
            if (mColorSpan == null) {
                mColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.theme_color));
            }
            String header = getResources().getString(R.string.topic_reply_user, replyNick);
            int index = header.indexOf(replyNick);
            mBuilder.clear();
            mBuilder.append(header);
            mBuilder.append(content);
            mBuilder.setSpan(mColorSpan, index - 1, replyNick.length() + index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            EmoticonsUtils.buildFace(getActivity(), tv_content, mBuilder);
            tv_content.setText(mBuilder);
        }
    }

    /**
     * Returns null for a null nick. Otherwise it returns only the formatted header, colored from
     * one character before the nick, using a new span each time.
     */
    private SpannableString getSpannableString(String nick) {
        SpannableString string = null;
        if (nick != null) {
            String header = getActivity().getString(R.string.topic_reply_user, nick);
            string = new SpannableString(header);
            int index = header.indexOf(nick);
            string.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color
                    .theme_color)), index - 1, nick.length() + index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return string;
    }

    @Override
    public void onClick(View v) {
        // Every dialog button closes the dialog before acting on mCurrComment.
        switch (v.getId()) {
            case R.id.cancel:
                operationDialog.dismiss();
                break;
            case R.id.reply_comment://回复
                operationDialog.dismiss();
                // The reply target reaches the host 350 ms after the dismiss call, not at once.
                App.getApplication().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hostActivity.setReplyComment(mCurrComment);
                    }
                }, 350);
                break;
            case R.id.delete_comment://删除
                operationDialog.dismiss();
                deleteComment();
                break;
            case R.id.update_comment:
                operationDialog.dismiss();
                updateCommentShowSate();
                break;
        }
    }

    /**
     * 删除评论
     */
    private void deleteComment() {
        if (mCurrComment == null) {
            return;
        }
        // The id is copied into a final local because mCurrComment is cleared before the answer
        // arrives.
        final long id = mCurrComment.id;
        mCurrComment = null;
        API.deleteInformationComment(getActivity(), id, 8L, new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                // Success needs both a successful response and a true module. The follow-up work
                // runs only while the fragment is attached: a toast, an EventDeleteComment
                // carrying the story id as a string, the host count lowered by one, a story
                // refresh and a reload from the first page.
                if (response.isSuccess() && response.response.getModule()) {
                    if (isAdded()) {
                        ToastUtil.toast(getContext(), R.string.del_comment_success);

                        EventDeleteComment event = new EventDeleteComment();
                        event.informId = String.valueOf(clueId);
                        event.commentId = id;
                        EventBus.getDefault().post(event);

                        hostActivity.updateCommentCount(-1);
                        // 更新故事内容
                        hostActivity.postClueChanged();

                        if (adapter != null) {
                            adapter.resetAndLoad();
                        }
                    }
                } else {
                    ToastUtil.toast(getActivity(), response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                if (isAdded()) {
                    ToastUtil.toast(getActivity(), error.getErrorMsg());
                }
            }
        });
    }

    /**
     * 更新评论状态
     */
    private void updateCommentShowSate() {
        if (mCurrComment == null) {
            return;
        }
        // Same capture-then-clear order as deleteComment, so the asynchronous callback uses the id
        // taken here.
        final long commentId = mCurrComment.id;
        mCurrComment = null;
        API.updateBrokeComment(getActivity(), commentId, 0, 1, new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                // On success it does the same follow-up as deleteComment: the comment leaves the
                // count, listeners get EventDeleteComment, and the list reloads.
                if (response.isSuccess() && response.response.getModule()) {
                    ToastUtil.toast(getActivity(), R.string.update_comment_success);

                    EventDeleteComment event = new EventDeleteComment();
                    event.informId = String.valueOf(clueId);
                    event.commentId = commentId;
                    EventBus.getDefault().post(event);

                    hostActivity.updateCommentCount(-1);
                    // 更新故事内容
                    hostActivity.postClueChanged();

                    if (adapter != null) {
                        adapter.resetAndLoad();
                    }
                } else {
                    ToastUtil.toast(getActivity(), response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                if (isAdded()) {
                    ToastUtil.toast(getActivity(), error.getErrorMsg());
                }
            }
        });
    }

}
