/*
 * Shows the paged comment list for one clue inside a ClueDetailActivity and lets the user reply to
 * or delete comments. onCreate reads the clue id from the arguments bundle and the clue itself
 * from the host activity. onCreateView builds the list and an adapter that asks loadPageData for
 * each page, ten rows at a time. Tapping a comment either opens an action sheet for the user's own
 * comment or hands the comment straight to the host as the reply target. A successful delete posts
 * an EventDeleteComment, lowers the host's comment count by one and reloads the list from scratch,
 * while row binding and setContent share one SpannableStringBuilder and one colour span held by
 * the fragment.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.CommentListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteComment;
import com.aldelin.volunteer.hexi.ui.activity.ClueDetailActivity;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;
import com.aldelin.volunteer.hexi.widget.ScrollableHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 评论 回复列表
 */
public class ClueCommentListFragment extends ScrollableFragment implements View.OnClickListener, ScrollableHelper.ScrollableContainer {

    /**
     * Stores the clue id under "clue_id" so onCreate can read it back, also when the fragment is
     * recreated from its saved arguments.
     */
    public static ClueCommentListFragment newInstance(long clueId) {
        ClueCommentListFragment fragment = new ClueCommentListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("clue_id", clueId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Kept across view recreation: onCreateView returns this same instance instead of inflating
     * again, so the list and its loaded pages survive.
     */
    LazyLoadListView lazyLoadListView;
    /**
     * Created once in the first onCreateView and null until then, which reloadData and the item
     * click listener check for.
     */
    private LazyLoadListAdapter<Comment> adapter;

    ClueDetailActivity hostActivity;
    InformationVo clue;
    private long clueId;

    /**
     * Reused for every row's text; the reply branch of setContent clears it before building each
     * line.
     */
    private SpannableStringBuilder mBuilder;
    /**
     * Created lazily for the first reply row and reused for every later one.
     */
    private ForegroundColorSpan mColorSpan;
    //自己评论的操作菜单
    private ActionSheetDialog operationDialog;
    /**
     * The comment last tapped; the action-sheet handlers in onClick act on it, and deleteComment
     * and updateCommentShowSate clear it before sending their request, so a repeated call finds
     * null and does nothing.
     */
    private Comment mCurrComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostActivity is set only when the fragment is hosted by ClueDetailActivity.
        if (getActivity() instanceof ClueDetailActivity) {
            hostActivity = (ClueDetailActivity) getActivity();
        }
        mBuilder = new SpannableStringBuilder();
        clueId = getArguments().getLong("clue_id");
        // The clue is read once here; the row adapter compares each commenter's nickname with this
        // clue's author nickname.
        clue = hostActivity.getClue();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a later onCreateView the old list is detached from its previous parent so it can be
        // returned and attached again; adding a view that still has a parent throws
        // IllegalStateException.
        if (lazyLoadListView == null) {
            lazyLoadListView = (LazyLoadListView) inflater.inflate(R.layout.fragment_clue_comment, null);
        } else if (lazyLoadListView.getParent() != null) {
            ((ViewGroup) lazyLoadListView.getParent()).removeView(lazyLoadListView);
        }
        // The adapter is set up only once; resetAndLoad starts the first page request, and later
        // pages are requested through onLazy.
        if (adapter == null) {
            adapter = new ClueCommentListAdapter(getActivity(), lazyLoadListView);
            // Ten comments per page; this size comes back as pageSize in loadPageData.
            adapter.setPageSize(10);
            adapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
                @Override
                public void onLazy(int page, int pageSize) {
                    loadPageData(page, pageSize);
                }
            });
            adapter.resetAndLoad();
            lazyLoadListView.setOnItemClickListener(mCommentItemClickListener);
        }
        return lazyLoadListView;
    }

    /**
     * Restarts paging from the first page; does nothing before the fragment is attached or before
     * its view and adapter exist.
     */
    public void reloadData() {
        if (isAdded() && adapter != null) {
            adapter.resetAndLoad();
        }
    }

    /**
     * Fetches one page of comments for this clue; on success the server's total is set on the
     * adapter before the rows are added. A transport error is shown as a toast and reported
     * through onLazyDataError so paging can continue.
     */
    private void loadPageData(int page, int pageSize) {
        API.getCommentList(getActivity(), clueId, 0L, page, pageSize, new SimpleResponseListener<CommentListResponse>() {
            @Override
            public void onSuccess(CommentListResponse response) {
                // When the outer check fails, the error is shown and the adapter is told about it,
                // so its lazy-load state can recover.
                if (response.isSuccess()) {
                    if (response.isSuccess()) {
                        adapter.setTotal(response.response.getModule().total);
                        adapter.fillLazyData(response.response.getModule().rows);
                    } else {
                        adapter.onLazyDataError();
                    }
                } else {
                    ToastUtil.toast(getActivity(), response.getErrorMessage());
                    adapter.onLazyDataError();
                }
            }

            @Override
            public void onError(HError error) {
                // super.onError runs the base listener's default handling before the toast.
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

    private AdapterView.OnItemClickListener mCommentItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores taps before the adapter exists or while it has no list.
            if (adapter == null || adapter.getList() == null)
                return;
            // The item is taken from the parent's adapter, and any item that is not a Comment is
            // skipped.
            Object object = parent.getAdapter().getItem(position);
            if (object != null && object instanceof Comment) {
                mCurrComment = (Comment) object;
                // commentUserId becomes a String by concatenation with "" so it can be compared
                // with the logged-in user's id; for example 42 becomes "42", which matches only
                // the id string "42".
                if ((mCurrComment.commentUserId + "").equals(App.getApplication().getUser_2().getId())) {//操作自己的评论
                    View view2 = getActivity().getLayoutInflater().inflate(R.layout.dialog_my_comment_operation, null);
                    view2.findViewById(R.id.reply_comment).setOnClickListener(ClueCommentListFragment.this);
                    view2.findViewById(R.id.delete_comment).setOnClickListener(ClueCommentListFragment.this);
                    view2.findViewById(R.id.update_comment).setOnClickListener(ClueCommentListFragment.this);
                    view2.findViewById(R.id.cancel).setOnClickListener(ClueCommentListFragment.this);
                    // The edit entry is hidden, so the sheet offers reply, delete and cancel.
                    view2.findViewById(R.id.update_comment).setVisibility(View.GONE);
                    operationDialog = ActionSheetHelper.createActionDialog(getActivity(), view2);
                    operationDialog.show();
                } else {
                    // For someone else's comment no menu is shown; the comment goes straight to
                    // the host as the reply target.
                    hostActivity.setReplyComment(mCurrComment);
                }
            }
        }
    };

    /**
     * 刷新评论列表项
     */
    public void setContent(TextView tv_content, String replyNickName, String commentTxt) {
        // With no nickname the text is a plain comment and only emoticons are rendered into it;
        // otherwise the reply header from R.string.topic_reply_user is put before the comment text
        // and partly coloured with the theme colour.
        if (TextUtils.isEmpty(replyNickName)) {
            EmoticonsUtils.displayFace(getActivity(), tv_content, commentTxt, mBuilder);
        } else {
            if (mColorSpan == null) {
                mColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.theme_color));
            }
            String title = getResources().getString(R.string.topic_reply_user, replyNickName);
            // The span starts one character before the nickname's position in the header and ends
            // right after it, so that preceding character is coloured too; for example a
            // 4-character nickname at index 3 gives start 2 and exclusive end 7, colouring indices
            // 2 to 6.
            int i = title.indexOf(replyNickName);
            mBuilder.clear();
            mBuilder.append(title);
            mBuilder.append(commentTxt);
            // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the span's start takes the colour
            // and text inserted at its end does not.
            mBuilder.setSpan(mColorSpan, i - 1, i + replyNickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Emoticons are built into the builder after the span is set, and only then is the
            // builder put on the view.
            EmoticonsUtils.buildFace(getActivity(), tv_content, mBuilder);
            tv_content.setText(mBuilder);
        }
    }

    /**
     * 对评论进行高亮显示
     */
    private SpannableString getSpannableString(String name) {
        // Returns null for a null name; otherwise builds the same header and colour placement as
        // setContent, but in a new SpannableString with a new span on each call.
        SpannableString spannable = null;
        if (name != null) {
            String title = getActivity().getString(R.string.topic_reply_user, name);
            spannable = new SpannableString(title);
            int i = title.indexOf(name);
            spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.theme_color)),
                    i - 1, i + name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }


    @Override
    public void onClick(View v) {
        // Handles the buttons of the own-comment action sheet; each branch dismisses
        // operationDialog first.
        int id = v.getId();
        switch (id) {
            case R.id.cancel:
                operationDialog.dismiss();
                break;
            case R.id.reply_comment:
                operationDialog.dismiss();
                // The reply target reaches the host 350 ms later, after the sheet has been
                // dismissed; mCurrComment is read when the runnable runs, not when it is posted.
                App.getApplication().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hostActivity.setReplyComment(mCurrComment);
                    }
                }, 350);
                break;
            case R.id.delete_comment:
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
     * 删除自己的评论
     */
    private void deleteComment() {
        // The id is copied and mCurrComment cleared before the request, so the callback works only
        // with the copied id.
        if (mCurrComment != null) {
            final long id = mCurrComment.id;
            mCurrComment = null;
            API.deleteInformationComment(getActivity(), id, 0L, new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    // Success needs both a successful response and a true module value; anything
                    // else shows the server's error message.
                    if (response.isSuccess() && response.response.getModule()) {
                        // The follow-up work runs only while the fragment is still attached, since
                        // the callback can arrive after it has been removed.
                        if(isAdded()){
                            ToastUtil.toast(getContext(), R.string.del_comment_success);
                            EventDeleteComment event = new EventDeleteComment();
                            // The event carries the clue id as a String plus the deleted comment's
                            // id for EventBus subscribers.
                            event.informId = String.valueOf(ClueCommentListFragment.this.clueId);
                            event.commentId = id;
                            EventBus.getDefault().post(event);
                            // The host's count drops by one and the list is reloaded from the
                            // first page rather than removing the row locally.
                            ClueCommentListFragment.this.hostActivity.updateCommentCount(-1);
                            ClueCommentListFragment.this.hostActivity.postClueChanged();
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
                    if(isAdded()){
                        ToastUtil.toast(getActivity(), error.getErrorMsg());
                    }
                }
            });
        }
    }

    /**
     * 屏蔽自己 违法的评论
     */
    private void updateCommentShowSate() {
        // Follows the same steps as deleteComment through updateBrokeComment: on success it
        // toasts, posts EventDeleteComment, lowers the host count by one and reloads the list.
        if (mCurrComment != null) {
            final long commentId = mCurrComment.id;
            mCurrComment = null;
            API.updateBrokeComment(getActivity(), commentId, 0, 1, new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    if (response.isSuccess() && response.response.getModule()) {
                        ToastUtil.toast(getActivity(), R.string.update_comment_success);
                        EventDeleteComment event = new EventDeleteComment();
                        event.informId = String.valueOf(ClueCommentListFragment.this.clueId);
                        event.commentId = commentId;
                        EventBus.getDefault().post(event);
                        ClueCommentListFragment.this.hostActivity.updateCommentCount(-1);
                        ClueCommentListFragment.this.hostActivity.postClueChanged();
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
                    if(isAdded()){
                        ToastUtil.toast(getActivity(), error.getErrorMsg());
                    }
                }
            });
        }
    }

    /**
     * Binds each Comment to an item_comment row; as an inner class it calls the fragment's
     * setContent and reads its clue.
     */
    public class ClueCommentListAdapter extends LazyLoadListAdapter<Comment> {
        public ClueCommentListAdapter(Context context, LazyLoadListView lazyListView) {
            super(context, lazyListView);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            Comment comment = getItem(position);

            ViewHolder holder = null;
            // 转换view
            if ((contentView == null) || (contentView.getTag() == null)) {
                contentView = LayoutInflater.from(ClueCommentListFragment.this.getActivity()).inflate(R.layout.item_comment, null);
                holder = new ViewHolder();
                holder.v_icon = (ImageView) contentView
                        .findViewById(R.id.v_icon);
                holder.name = (TextView) contentView
                        .findViewById(R.id.comment_item_name);
                holder.time = (TextView) contentView
                        .findViewById(R.id.comment_item_time);
                holder.reply = (TextView) contentView
                        .findViewById(R.id.comment_item_reply);
                holder.icon = (RemoteCircleImageView) contentView
                        .findViewById(R.id.comment_item_icon);
                holder.spaceView = contentView
                        .findViewById(R.id.view_space);
                holder.conmet_item_icon = (ImageView) contentView
                        .findViewById(R.id.conmet_item_icon);

                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }

            if (holder.spaceView != null) {
                holder.spaceView.setVisibility(View.VISIBLE);
            }
            // 填数据
            if (comment.commentType == 0) {
                holder.time.setText(ServerTimeUtils.TimeToDisplaySecond(Long.valueOf(comment.commentDate)));
                setContent(holder.reply, "", comment.contentText);
            } else {
                holder.time.setText(ServerTimeUtils.TimeToDisplaySecond(Long.valueOf(comment.replyDate)));
                setContent(holder.reply, comment.replyNickName, comment.contentText);
            }

            String nickName = comment.commentNickName;
            if (nickName != null) {
                // The nickname goes through StringUtils.filterEnter and the result is written back
                // into the Comment, so the author check below and later bindings see the filtered
                // name.
                nickName = StringUtils.filterEnter(nickName);
                comment.commentNickName = nickName;
            }
            holder.name.setText(nickName);
            if (comment.commentHeaderUrl != null) {
                holder.icon.setImageUri(comment.commentHeaderUrl);
            } else {
                holder.icon.setImageResource(R.drawable.icon_default_user_head);
            }
            Long certifyType = comment.certifiedType;
            // A null or non-positive certifiedType hides the certification badge.
            if (certifyType != null && certifyType > 0) {
                holder.v_icon.setVisibility(View.VISIBLE);
            } else {
                holder.v_icon.setVisibility(View.GONE);
            }

            String conNickName = comment.commentNickName;
            String bnickName = clue.information.nickName;
            // The extra icon shows only when the commenter's nickname is non-empty and equals the
            // clue author's nickname; the match is by nickname, not by user id.
            if (StringUtils.isEmpty(conNickName) || StringUtils.isEmpty(bnickName) || !conNickName.equals(bnickName)) {
                holder.conmet_item_icon.setVisibility(View.GONE);
            } else {
                holder.conmet_item_icon.setVisibility(View.VISIBLE);
            }
            return contentView;
        }
    }

    /**
     * Caches a row's child views so getView looks them up only once per inflated row.
     */
    class ViewHolder {
        //认证图标
        public ImageView v_icon;
        public TextView name;
        public TextView time;
        public TextView reply;
        public RemoteCircleImageView icon;
        public View spaceView;
        public ImageView conmet_item_icon;
    }
}
