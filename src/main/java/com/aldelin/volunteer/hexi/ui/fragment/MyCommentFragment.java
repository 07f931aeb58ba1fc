/*
 * Lists the current user's comments for one kind of content, picked by the "type" argument: 0 for
 * clues, 5 for topics. The paging adapter asks loadData for pages; a pull replaces the list and a
 * lazy load appends. Tapping a row opens the related detail screen, but if the parent item is
 * marked deleted it deletes the comment on the server and drops it from the list. EventBus delete
 * events remove matching rows. Row text is built in one SpannableStringBuilder that every row
 * reuses.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.keyboard.utils.EmoticonsUtils;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.Comment;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.CommentListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteComment;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.ui.activity.ClueDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.TopicCommentActivity;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyCommentFragment extends BaseFragment {

    private CommentAdapter adapter;
    private PtrLazyListView mListView;
    /**
     * 0 or 5; selects the list request type, the detail screen, the row header text, and which
     * delete endpoint is called.
     */
    private int mInfoType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null, so asClueComment or asTopicComment has to be called
        // before onCreate; 0 is used only if the bundle lacks the key.
        mInfoType = getArguments().getInt("type", 0);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_top, container, false);
        mListView = (PtrLazyListView) view.findViewById(R.id.ptr_lazy_list_view);
        mListView.setOnItemClickListener(mItemClickListener);
        initAdapter();
        return view;
    }

    /**
     * Replaces any earlier arguments; call before the fragment is added, since onCreate reads the
     * type only once.
     */
    public void asTopicComment() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 5);
        setArguments(bundle);
    }

    public void asClueComment() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        setArguments(bundle);
    }

    private void initAdapter() {
        adapter = new CommentAdapter(getActivity(), mListView);
        mListView.setAdapter(adapter);
        // onPull reloads the list from scratch and onLazy appends the next page; the flag passed
        // to loadData picks the fill method and the error callback.
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onPull(int page, int pageSize) {
                loadData(page, pageSize, true);
            }

            @Override
            public void onLazy(int page, int pageSize) {
                loadData(page, pageSize, false);
            }
        });
        // Loading starts when the view is built, so each view recreation loads again.
        adapter.resetAndLoad();
    }


    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A comment whose parent item is marked deleted opens no screen; the user is told, and the
        // comment is deleted on the server and removed from the list on success.
        if(adapter.getItem(position).inforDelState == 1){
            ToastUtil.toast(getActivity(),getString(R.string.info_deleted_remind));
            deleteComment(adapter.getItem(position));
        }else if(mInfoType == 0){//0->线索  5->话题
            // The clue screen takes the information id as a String, while the topic screen below
            // takes the raw long.
            ClueDetailActivity.launch(getActivity(), null, String.valueOf(adapter.getItem(position).informationId), false, true, 0, adapter.getItem(position).id, null);
        }else if (mInfoType == 5){
            TopicCommentActivity.start(getActivity(), null, adapter.getItem(position).informationId, false, 0, adapter.getItem(position).id, null);
        }
        }
    };

    private void loadData(int page, int pageSize, final boolean isOnPull) {
        API.getMyCommentList(null, mInfoType, page, pageSize, new SimpleResponseListener<CommentListResponse>() {
            @Override
            public void onSuccess(CommentListResponse response) {
                if (!isFinishing()) {
                    if (response.isSuccess()) {
                        // The total from each response is given to the adapter before the rows are
                        // filled.
                        adapter.setTotal(response.response.getModule().total);
                        if (isOnPull)
                            adapter.fillPullData(response.response.getModule().rows);
                        else
                            adapter.fillLazyData(response.response.getModule().rows);
                    } else {
                        ToastUtil.toast(getActivity(), response.getErrorMessage());
                        // Without this call the adapter would not learn that the pull or lazy load
                        // it started has failed.
                        onDataError(isOnPull);
                    }
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                // Unlike onSuccess, this path does not check isFinishing before using the
                // activity.
                ToastUtil.toast(getActivity(), error.getErrorMsg());
                onDataError(isOnPull);
            }
        });
    }

    private void onDataError(boolean isOnPull) {
        if (isOnPull) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }

    private class CommentAdapter extends PtrLazyLoadAdapter<Comment> {

        /**
         * One color span and one builder are shared by every row, so each row's text must be built
         * and set before the next row reuses them.
         */
        private ForegroundColorSpan mColorSpan;
        private SpannableStringBuilder mBuilder;

        public CommentAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
            mColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.theme_color));
            mBuilder = new SpannableStringBuilder();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Comment comment = getItem(position);
            ViewHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_comment, null);
                holder.mComment = (TextView) convertView.findViewById(R.id.content1);
                holder.mInfo = (TextView) convertView.findViewById(R.id.content2);
                holder.mTime = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // commentType 0 is dated by commentDate and shown as plain text with emoticons; any
            // other type uses replyDate and goes through setContent, which adds the replyNickName
            // header.
            if (comment.commentType == 0) {
                holder.mTime.setText(ServerTimeUtils.TimeToDisplay(comment.commentDate));
                EmoticonsUtils.displayFace(getActivity(), holder.mComment, comment.contentText, mBuilder);
            } else {
                holder.mTime.setText(ServerTimeUtils.TimeToDisplay(comment.replyDate));
                setContent(holder.mComment, comment.replyNickName, comment.contentText);
            }
            // Cleared here because displayFace or setContent above may have left the comment text
            // in the shared builder; the info line is rebuilt from empty.
            mBuilder.clear();
            String header = null;
            // Only types 0 and 5 have a header; any other type shows just the information text.
            if (mInfoType == 0) {
                header = getString(R.string.clue_source);
            } else if (mInfoType == 5) {
                header = getString(R.string.topic_source);
            }
            if (!TextUtils.isEmpty(header)) {
                mBuilder.append(header);
                // The color covers only the header characters; a 4-character header colors offsets
                // 0 to 3, and the appended content stays uncolored.
                mBuilder.setSpan(mColorSpan, 0, header.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (!TextUtils.isEmpty(comment.inforContent)) {
                mBuilder.append(comment.inforContent);
                // Emoticons in the information text are converted only for topics.
                if (mInfoType == 5) {
                    EmoticonsUtils.buildFace(getActivity(), holder.mInfo, mBuilder);
                }
            }
            holder.mInfo.setText(mBuilder);
            return convertView;
        }

        /**
         * With no nickname the content goes through displayFace unchanged. Otherwise the formatted
         * header is prepended, and the color runs from one character before the nickname to its
         * end; for example, a nickname of length 3 found at index 4 gives the span 3 to 7. This
         * relies on the nickname appearing in the header after at least one character.
         */
        private void setContent(TextView tv_content, String replyNick, String content) {
            if (TextUtils.isEmpty(replyNick)) {
                EmoticonsUtils.displayFace(getActivity(), tv_content, content, mBuilder);
                return;
            }
            String header = getResources().getString(R.string.topic_reply_user, replyNick);
            int index = header.indexOf(replyNick);
            mBuilder.clear();
            mBuilder.append(header);
            mBuilder.append(content);
            mBuilder.setSpan(mColorSpan,  index - 1, replyNick.length() + index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            EmoticonsUtils.buildFace(getActivity(), tv_content, mBuilder);
            tv_content.setText(mBuilder);
        }
    }

    class ViewHolder {
        public TextView mComment;
        public TextView mInfo;
        public TextView mTime;

    }

    /**
     * A match needs the same type, information id and comment id. The loop does not break, so if
     * several rows match, the last one is deleted on the server; it is removed locally at once, so
     * the later removal in deleteComment's success callback finds nothing.
     */
    @Subscribe
    public void onEventMainThread(EventDeleteInformation event){
        if(mInfoType == event.inforType){
            if(adapter != null){
                List<Comment> commentList = adapter.getList();
                Comment deleComment = null;
                if(!CollectionUtils.isEmpty(commentList)){
                    for(Comment comment:commentList){
                        if(comment.informationId == event.informId && comment.id == event.commentId) {
                            comment.inforDelState = 1;
                            deleComment = comment;
                        }
                    }
                }
                if(deleComment != null) {
                    deleteComment(deleComment);
                    adapter.getList().remove(deleComment);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Removes the row only locally, with no server call, and stops at the first match; the event's
     * information id is a String and is parsed for each comparison.
     */
    @Subscribe
    public void onEventMainThread(EventDeleteComment event) {
        if (adapter != null) {
            List<Comment> commentList = adapter.getList();
            if (!CollectionUtils.isEmpty(commentList)) {
                Comment deleComment = null;
                for(Comment comment:commentList) {
                    if(comment.informationId == Long.parseLong(event.informId) && comment.id== event.commentId){
                        deleComment =comment;
                        break;
                    }

                }
                if (deleComment != null) {
                    adapter.getList().remove(deleComment);
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Types 0 and 5 call different endpoints; any other type sends no request.
     */
    private void deleteComment(final Comment comment) {
        final Comment mComment=comment;
        if (mInfoType == 0) {//0->线索  5->话题
            API.deleteInformationComment(getActivity(), mComment.id, mInfoType, new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    if (!isFinishing()) {
                        if (response.isSuccess() && response.response.getModule()) {
                          adapter.getList().remove(mComment);
                          adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.toast(getActivity(), response.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(HError error) {
                    // An error is reported as network-unavailable when there is no connection, and
                    // with the server's message otherwise.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        ToastUtil.toast(getActivity(), R.string.errcode_network_unavailable);
                    } else {
                        ToastUtil.toast(getActivity(), error.getErrorMsg());
                    }
                }
            });
        } else if (mInfoType == 5) {
            API.deleteTopicComment(getActivity(), mComment.id, mInfoType, new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    if (!isFinishing()) {
                        if (response.isSuccess() && response.response.getModule()) {
                            adapter.getList().remove(mComment);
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
}
