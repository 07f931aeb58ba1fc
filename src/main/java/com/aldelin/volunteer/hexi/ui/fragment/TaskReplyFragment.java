/*
 * Shows a lazily paged list of replies for one task, whose id arrives in the "clue_id" argument.
 * onCreateView keeps its list view and adapter across view rebuilds: the view is detached from any
 * old parent and returned again, while the adapter is created once with a page size of 10 and
 * starts the first load. Its lazy callback calls loadPageData, which asks API.getTaskReplyList for
 * the page using the task id and the current user's id, then fills the adapter or marks the load
 * as failed. reloadData lets other code restart paging, and getScrollableView exposes the list to
 * ScrollableHelper.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListAdapter;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListView;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.TaskReply;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.TaskReplyListResponse;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.ScrollableHelper;

/**
 * 任务回复界面
 */
public class TaskReplyFragment extends ScrollableFragment implements View.OnClickListener, ScrollableHelper.ScrollableContainer {

    private ForegroundColorSpan mColorSpan;
    private SpannableStringBuilder mBuilder;
    private TaskReply mCurrComment;
    private LazyLoadListAdapter<TaskReply> adapter;
    LazyLoadListView lazyLoadListView;
    /**
     * Task detail id stored under "clue_id" by newInstance.
     */
    private long clueId;

    public static TaskReplyFragment newInstance(long taskDetailId) {
        TaskReplyFragment fragment = new TaskReplyFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("clue_id", taskDetailId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBuilder = new SpannableStringBuilder();
        // Requires the arguments that newInstance always sets.
        clueId = getArguments().getLong("clue_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The list view outlives the fragment's view. A view can have only one parent, so it is
        // removed from the old container before being returned for the new one.
        if (lazyLoadListView == null) {
            lazyLoadListView = (LazyLoadListView) inflater.inflate(R.layout.fragment_clue_comment, null);
        } else if (lazyLoadListView.getParent() != null) {
            ((ViewGroup) lazyLoadListView.getParent()).removeView(lazyLoadListView);
        }

        // The adapter is created once, so pages already loaded survive a view rebuild; only the
        // first creation triggers resetAndLoad.
        if (adapter == null) {
            adapter = new TaskReplyListAdapter(getActivity(), lazyLoadListView);
            adapter.setPageSize(10);
            adapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
                @Override
                public void onLazy(int page, int pageSize) {
                    loadPageData(page, pageSize);
                }
            });

            adapter.resetAndLoad();
        }
        return lazyLoadListView;
    }

    /**
     * Does nothing when the fragment is not added or before onCreateView has created the adapter.
     */
    public void reloadData() {
        if (isAdded() && adapter != null) {
            adapter.resetAndLoad();
        }
    }


    private void loadPageData(int page, int pageSize) {
        // Passes the task id and the id from getUser_2() along with the page numbers the adapter
        // supplies.
        API.getTaskReplyList(getActivity(), clueId, App.getApplication().getUser_2().getId(), 12, page, pageSize, new SimpleResponseListener<TaskReplyListResponse>() {
            @Override
            public void onSuccess(TaskReplyListResponse response) {
                if (response.isSuccess()) {
                    if (response.isSuccess()) {
                        // The total goes in before the rows so the adapter can tell whether more
                        // pages remain.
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
                // A transport error shows its message and ends the lazy load as failed.
                super.onError(error);
                ToastUtil.toast(getActivity(), error.getErrorMsg());
                adapter.onLazyDataError();
            }
        });
    }


    /**
     * Returns null until onCreateView has run.
     */
    @Override
    public View getScrollableView() {
        return lazyLoadListView;
    }


    public class TaskReplyListAdapter extends LazyLoadListAdapter<TaskReply> {


        public TaskReplyListAdapter(Context context, LazyLoadListView lazyListView) {
            super(context, lazyListView);
        }

        /**
         * Views are created and bound here; ViewHolder caches the three child views in the row's
         * tag.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            TaskReply comment = getItem(position);
            ViewHolder viewHolder;
            if (view != null && view.getTag() != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_reply, null);
                viewHolder = new ViewHolder();
                viewHolder.replyType = (ImageView) view.findViewById(R.id.reply_type);
                viewHolder.replyTime = (TextView) view.findViewById(R.id.reply_time);
                viewHolder.replyContent = (TextView) view.findViewById(R.id.reply_content);
                view.setTag(viewHolder);
            }
            // commentDate is parsed with Long.valueOf, so it must be a decimal number string;
            // anything else throws NumberFormatException.
            viewHolder.replyTime.setText(ServerTimeUtils.TimeToDisplaySecond(Long.valueOf(comment.commentDate)));
            viewHolder.replyContent.setText(comment.contentText);
            // commentType 0 gets mine_icon, and any other value gets the offical icon.
            if (comment.commentType == 0) {
                viewHolder.replyType.setImageResource(R.drawable.mine_icon);
            } else {
                viewHolder.replyType.setImageResource(R.drawable.offical);
            }
            return view;
        }
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Filled by TaskReplyListAdapter.getView when a row is first inflated.
     */
    class ViewHolder {
        public ImageView replyType;
        public TextView replyTime;
        public TextView replyContent;
    }
}
