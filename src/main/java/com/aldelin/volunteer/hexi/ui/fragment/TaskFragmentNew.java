/*
 * Shows a paged, pull-to-refresh list of one volunteer's tasks, limited to unfinished, done or
 * overdue tasks by the "type" argument. onCreateView builds a TaskAdapter and routes its pull and
 * lazy-load callbacks to loadPageData. loadPageData maps the type to a finish status and an
 * overdue flag, calls API.getMyTaskList, and hands the reply to onDataSuccess or onDataError,
 * which fill the adapter or report the failure to it. onPause copies the adapter's rows into
 * mDataSource, so a later onCreateView refills the list from them instead of making a request.
 * Only the unfinished list gets a header showing the record count.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.TaskEntity;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.TaskListResponse;
import com.aldelin.volunteer.hexi.ui.activity.TaskDetailActivity;
import com.aldelin.volunteer.hexi.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的任务列表
 */
public class TaskFragmentNew extends BaseFragment {

    /**
     * Values of the "type" argument; each one selects which tasks loadPublicPageData requests.
     */
    public static final int DONE_TYPE = 1;
    public static final int OVER_TIME_TYPE = 2;
    public static final int UN_DONE_TYPE = 0;
    /**
     * Read from the arguments in onCreate; null or "0" makes loadPublicPageData use the current
     * user's id instead.
     */
    private String volunteerId;

    private int type = UN_DONE_TYPE;

    private PtrLazyListView ptrLazyListView;

    private TaskAdapter adapter;

    private String mDepartmentNo;

    /**
     * Rows saved in onPause; when non-empty, onCreateView shows them rather than calling
     * resetAndLoad.
     */
    private List<TaskEntity> mDataSource = new ArrayList<>();
    /**
     * Set only by createHeader, so it stays null for the done and overdue lists, and count updates
     * are skipped there.
     */
    private TextView tvCount;
    /**
     * Last records value shown in the header; it is written back into the header when the view is
     * rebuilt from saved rows.
     */
    private int count = 0;


    /**
     * newInstance stores only "type", so fragments built through it leave volunteerId null and
     * load the current user's tasks.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            volunteerId = bundle.getString("volunteerId");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_task, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The type is read here rather than in onCreate; a missing key falls back to
            // UN_DONE_TYPE.
            this.type = bundle.getInt("type", UN_DONE_TYPE);
        }

        ptrLazyListView = (PtrLazyListView) view.findViewById(R.id.ptr_lazy_list_view);
        adapter = new TaskAdapter(getContext(), ptrLazyListView);
        adapter.setPageSize(15);
        // The isOnPull flag travels with the request and decides whether the rows go to
        // fillPullData or fillLazyData, and which error hook runs.
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onPull(int page, int pageSize) {
                loadPageData(page, pageSize, true);
            }

            @Override
            public void onLazy(int page, int pageSize) {
                loadPageData(page, pageSize, false);
            }
        });
        ptrLazyListView.setAdapter(adapter);

        ptrLazyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TaskEntity taskEntity;
                if (type == UN_DONE_TYPE) {
                    // Unfinished tasks offset the clicked position by one for that list's header
                    // row; the other lists use the position as is. A null item, such as a footer
                    // row, opens nothing.
                    taskEntity = adapter.getItem(position - 1);
                } else {
                    taskEntity = adapter.getItem(position);
                }

                if (taskEntity != null) {
                    TaskDetailActivity.launch(getActivity(), taskEntity.taskId, null);
                }
            }
        });

        if (type == UN_DONE_TYPE) {
            // The task count heads the unfinished list; it is not a row to open.
            ptrLazyListView.getLazyLoadListView().addHeaderView(createHeader(inflater), null, false);
        }
        // On first creation the list is loaded from the server; after a pause the saved rows and
        // count are reused without a request.
        if (mDataSource == null || mDataSource.size() == 0) {
            adapter.resetAndLoad();
        } else {
            adapter.fillPullData(mDataSource);
            if (tvCount != null) {
                tvCount.setText(String.format(getString(R.string.task_count), count));
            }
        }

        return view;
    }

    /**
     * Keeps tvCount so later responses can update it; the header starts at a count of 0.
     */
    private View createHeader(LayoutInflater inflater) {
        View header = inflater.inflate(R.layout.layout_header_task, null);
        tvCount = (TextView) header.findViewById(R.id.tv_count);
        tvCount.setText(String.format(getString(R.string.task_count), 0));
        return header;
    }

    public static TaskFragmentNew newInstance(int from) {
        TaskFragmentNew fragment = new TaskFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putInt("type", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfNeed();

    }

    /**
     * Clearing first keeps repeated pauses from adding the same rows twice to the snapshot.
     */
    @Override
    public void onPause() {
        super.onPause();
        mDataSource.clear();
        mDataSource.addAll(adapter.getList());
    }

    private void refreshIfNeed() {

    }


    private void loadPageData(final int page, final int pageSize, final boolean isOnPull) {
        loadPublicPageData(page, pageSize, isOnPull);
    }

    /**
     * Unfinished sends finishStatus 0 and overTime 0, done sends 1 and 0, and overdue sends -1 and
     * 1; any other type keeps the defaults and so requests the same as unfinished.
     */
    private void loadPublicPageData(final int page, final int pageSize, final boolean isOnPull) {
        int finishStatus = 0;
        int overTime = 0;
        if (type == UN_DONE_TYPE) {
            finishStatus = 0;
        } else if (type == DONE_TYPE) {
            finishStatus = 1;
        } else if (type == OVER_TIME_TYPE) {
            finishStatus = -1;
            overTime = 1;
        }

        String id;
        if (volunteerId == null || "0".equals(volunteerId)) {
            id = user.getId();
        } else {
            id = volunteerId;
        }

        API.getMyTaskList(getActivity(), id, finishStatus, overTime, page, pageSize, new SimpleResponseListener<TaskListResponse>() {
            @Override
            public void onSuccess(TaskListResponse response) {
                // When isFinishing() is true the reply is dropped, with no toast and no adapter
                // update.
                if (isFinishing()) return;
                if (response.isSuccess()) {
                    onDataSuccess(response, isOnPull);
                } else {
                    // A reply that reports failure shows its message and ends the load as an
                    // error.
                    ToastUtil.toast(getActivity(), response.getErrorMessage());
                    onDataError(isOnPull);
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                ToastUtil.toast(getActivity(), error.getErrorMsg());
                onDataError(isOnPull);
            }
        });
    }


    /**
     * The header shows module().records, while setTotal receives module().total. For example,
     * records 7 formats task_count with 7 and stores it in count, but only when the header exists.
     */
    private void onDataSuccess(TaskListResponse response, boolean isOnPull) {
        if (response.isSuccess()) {
            if (tvCount != null) {
                tvCount.setText(String.format(getString(R.string.task_count), response.response.getModule().records));
                count = response.response.getModule().records;
            }
            adapter.setTotal(response.response.getModule().total);
            if (isOnPull) {
                adapter.fillPullData(response.response.getModule().rows);
            } else {
                adapter.fillLazyData(response.response.getModule().rows);
            }
        } else {
            onDataError(isOnPull);
        }
    }

    /**
     * Tells the adapter which kind of load failed, matching the callback that started it.
     */
    private void onDataError(boolean isOnPull) {
        if (isOnPull) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }

    /**
     * Holds the five views of one row; it is stored as the row's tag so recycled rows skip the
     * findViewById calls.
     */
    class ViewHolder {

        TextView tvTitle;
        TextView tvTime;
        TextView tvContent;
        ImageView ivRed;
        ImageView ivOutOfTime;

        ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            ivRed = (ImageView) view.findViewById(R.id.item_iv_is_red);
            ivOutOfTime = (ImageView) view.findViewById(R.id.item_iv_out_of_time);
        }
    }

    public class TaskAdapter extends PtrLazyLoadAdapter<TaskEntity> {

        public TaskAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row is reused only if it carries a holder tag; otherwise a new row is
            // inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_task_fragment_list, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            final TaskEntity item = getItem(position);

            viewHolder.tvTitle.setText(item.taskTitle);
            viewHolder.tvContent.setText(item.taskContent);
            // new Date(long) treats endDate as milliseconds since the epoch.
            viewHolder.tvTime.setText(String.format(getString(R.string.task_end_time), TimeUtils.format(new Date(item.endDate))));

            // The red marker needs taskLevelNum above 0 and the out-of-time icon needs overTime.
            // When both hold, the marker switches to the gray drawable. For example, level 2 and
            // overdue show both icons with a gray marker, while level 0 hides the marker whatever
            // overTime is.
            if (item.taskLevelNum > 0) {
                viewHolder.ivRed.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivRed.setVisibility(View.GONE);
            }

            if (item.overTime) {
                viewHolder.ivOutOfTime.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivOutOfTime.setVisibility(View.GONE);
            }

            if (item.overTime && item.taskLevelNum > 0) {
                viewHolder.ivRed.setImageResource(R.drawable.ic_task_red_gray);
            } else {
                viewHolder.ivRed.setImageResource(R.drawable.ic_task_red);
            }
            return convertView;
        }
    }

}
