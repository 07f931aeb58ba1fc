/*
 * Shows the current user's tasks of one kind (not done, done or overtime) in a pull-to-refresh
 * list that loads pages of 10. The type arrives through newInstance's arguments, and loadRecommend
 * turns it into request filters. The adapter calls loadRecommend for each page, and every result
 * or failure passes through loadFinish, which ends a running pull-to-refresh. Each row shows the
 * title, the content and a state that is overtime, done, or the time left before the end date as
 * formatted by millis2FitTimeSpan. Tapping a row opens the task's detail screen.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListAdapter;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListView;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.TaskEntity;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.TaskListResponse;
import com.aldelin.volunteer.hexi.ui.activity.TaskDetailActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends ActionBarFragment {

    /**
     * Values of the "type" argument; any other value reaches loadRecommend with both filters left
     * at 0, which is the same as UN_DONE_TYPE.
     */
    public static final int DONE_TYPE = 1;
    public static final int OVER_TIME_TYPE = 2;
    public static final int UN_DONE_TYPE = 0;

    private LazyLoadListAdapter<TaskEntity> adapter;
    private LazyLoadListView ptrLazyListView;
    private PtrFrameLayout mPtrFrame;

    private String mDepartmentNo;
    /**
     * Set after the first successful page.
     */
    private boolean mHasData;
    private TextView tvCount;
    private int type = 0;
    /**
     * Snapshot of the adapter's rows, taken in onPause.
     */
    private List<TaskEntity> mDataSource = new ArrayList<>();
    private int count = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout named by getContentViewId, which holds the refresh
        // frame and the list.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.task);
        Bundle arguments = getArguments();
        if(arguments != null) {
            // Missing arguments or a missing key leave the type at UN_DONE_TYPE.
            type = arguments.getInt("type", 0);
        }
        getActionBarHost().getLeftBtn().setVisibility(View.INVISIBLE);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
        ptrLazyListView = (LazyLoadListView) view.findViewById(R.id.ptr_lazy_list_view);
        adapter = new TaskAdapter(getContext(), ptrLazyListView);
        adapter.setPageSize(10);
        // Each page the adapter asks for becomes a task request with the adapter's page number and
        // page size.
        adapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
            @Override
            public void onLazy(int page, int pageSize) {
                loadRecommend(mDepartmentNo, page, pageSize);
            }
        });
        ptrLazyListView.setAdapter(adapter);
        // Starts the first load as soon as the adapter is attached, before the pull handler is
        // installed.
        refresh();

        // Lets horizontal drags pass to the content instead of starting a pull.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list cannot scroll further up, so a drag in the
                // middle of the list scrolls it instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        if(type == UN_DONE_TYPE){
            getActionBarHost().hideTopBar();
        }else{
            getActionBarHost().hideTopBar();
        }

        return view;
    }

    private View createHeader(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_header_task, null);
        tvCount = (TextView) view.findViewById(R.id.tv_count);
        tvCount.setText(String.format(getString(R.string.task_count), 0));
        return view;
    }

    public static TaskFragment newInstance(int type){
        TaskFragment taskFragment = new TaskFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        taskFragment.setArguments(args);
        return taskFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfNeed();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDataSource.clear();
        // Copies the rows instead of keeping a reference, so later resets of the adapter do not
        // change the snapshot.
        mDataSource.addAll(adapter.getList());
    }

    private void refreshIfNeed() {
    }

    private void loadRecommend(String departmentNo, int page, int pageSize) {
        // Filters by type: UN_DONE_TYPE sends finishStatus 0 and overTime 0, DONE_TYPE sends 1 and
        // 0, and OVER_TIME_TYPE sends -1 and 1.
        int finishStatus = 0;
        int overTime = 0;
        if(type == UN_DONE_TYPE){
            finishStatus = 0;
        }else if(type == DONE_TYPE){
            finishStatus = 1;
        }else if(type == OVER_TIME_TYPE){
            finishStatus = -1;
            overTime = 1;
        }
        API.getMyTaskList(getActivity(), user.getId(), finishStatus, overTime, page, pageSize,
                new SimpleResponseListener<TaskListResponse>(){
            @Override
            public void onSuccess(TaskListResponse response) {
                if(response.isSuccess()){
                    mHasData = true;
                    adapter.setTotal(response.response.getModule().total);
                    adapter.fillLazyData(response.response.getModule().rows);
                    // A null message makes loadFinish end the refresh without a toast.
                    loadFinish(null);
                }
                else{
                    toastIfResumed(response.getErrorMessage());
                    loadFinish(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                // Ends any pull in progress and shows the error there, then tells the adapter that
                // the page failed.
                loadFinish(error.getErrorMsg());
                adapter.onLazyDataError();
            }
        });
    }

    private void refresh() {
        // Without a network the pull indicator is closed at once, since no request would ever
        // complete it.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            mPtrFrame.refreshComplete();
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        adapter.resetAndLoad();
    }

    private void loadFinish(String errorMsg) {
        // There is nothing to update once the host is finishing or before the frame exists.
        if (isFinishing()) return;
        if (mPtrFrame == null) return;
        // Only an active pull-to-refresh is completed; when no pull is running, the error text is
        // not shown here.
        if (mPtrFrame.isRefreshing()) {
            mPtrFrame.refreshComplete();
            if (!TextUtils.isEmpty(errorMsg)) {
                toastIfResumed(errorMsg);
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_task;
    }

    public class TaskAdapter extends LazyLoadListAdapter<TaskEntity> implements View.OnClickListener {

        public TaskAdapter(Context context, LazyLoadListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        /**
         * Counts rows through the fragment's adapter field, which holds this same adapter.
         */
        private int getRecommendCount() {
            return adapter.getCount();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflated rows keep their ViewHolder in the tag; an untagged recycled view is
            // inflated again.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.my_task_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TaskEntity item = getItem(position);
            holder.tvContent.setText(item.taskContent);
            // For urgent tasks a placeholder character is put in front of the title and covered by
            // the urgent icon, sized 30 by 30 pixels and spanning index 0 to 1, so the icon
            // appears before the title.
            if(item.taskLevelNum > 0){
                SpannableString spanText = new SpannableString("图"+item.taskTitle);
                Drawable d = getResources().getDrawable(R.drawable.urgent);
                d.setBounds(0, 0, 30,30);
                spanText.setSpan(new ImageSpan(d), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.tvTitle.append("\n");
                holder.tvTitle.setText(spanText);
            }else{
                holder.tvTitle.setText(item.taskTitle);
            }
            // Overtime is checked before done, so a task flagged as both shows the overtime label.
            if(item.overTime){
                holder.tvState.setText("已超时");
            }else if(item.finishStatus){
                holder.tvState.setText("已完成");
            }else{
                long nowDate = System.currentTimeMillis();
                // The remaining time is negative once the end date has passed, and
                // millis2FitTimeSpan prints it with a leading minus.
                long lastTime = item.endDate - nowDate;
                String lastTimeStr;
                // More than one day left shows days, hours and minutes; a day or less also shows
                // seconds.
                if(lastTime > DAY_LENGTH){
                    lastTimeStr = millis2FitTimeSpan(lastTime, 3);
                }else{
                    lastTimeStr = millis2FitTimeSpan(lastTime, 4);
                }
                holder.tvState.setTextColor(getResources().getColor(R.color.text_task_uncomplete));
                holder.tvState.setText(String.format(getString(R.string.tv_time_remain), lastTimeStr));
            }
            // The position is stored on the clickable item so that the one shared listener knows
            // which row was tapped.
            holder.item.setTag(R.id.position, position);
            holder.item.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.position);
            // Ignores tags that point past the current rows, such as after the list was reset.
            if (position < getRecommendCount()) {
                TaskEntity taskEntity;
                if (type == UN_DONE_TYPE) {
                    taskEntity = adapter.getItem(position);
                }else {
                    taskEntity = adapter.getItem(position);
                }
                if (taskEntity != null) {
                    TaskDetailActivity.launch(getActivity(), taskEntity.taskId,null);
                }
            }
        }
    }

    /**
     * item is the row's clickable container that carries the position tag.
     */
    class ViewHolder{
        TextView tvTitle;
        TextView tvState;
        TextView tvContent;
        View item;
        ViewHolder(View view){
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvState = (TextView) view.findViewById(R.id.tv_state);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            item = view.findViewById(R.id.item);
        }
    }

    /**
     * Unit lengths in milliseconds; DAY_LENGTH is 86,400,000, which fits in an int.
     */
    public static final int SECOND_LENGTH = 1000;
    public static final int MINUTE_LENGTH = 60 * SECOND_LENGTH;
    public static final int HOUR_LENGTH = 60 * MINUTE_LENGTH;
    public static final int DAY_LENGTH = 24 * HOUR_LENGTH;
    /**
     * Splits a duration into whole units from days down to the unit at the given precision and
     * skips units that are zero. For 90,061,000 ms at precision 3, one day leaves 3,661,000, one
     * hour leaves 61,000 and one minute leaves 1,000, which gives "1天1小时1分". A precision above 5
     * is capped at 5, and a precision of 0 or less returns null.
     */
    private static String millis2FitTimeSpan(long millis, int precision) {
        if (precision <= 0) return null;
        precision = Math.min(precision, 5);
        String[] units = {"天", "小时", "分", "秒", "毫秒"};
        // Zero is written with the smallest unit in use, for example "0秒" at precision 4.
        if (millis == 0) return "0" + units[precision - 1];
        StringBuilder sb = new StringBuilder();
        // A negative duration is made positive and prefixed with "-".
        if (millis < 0) {
            sb.append("-");
            millis = -millis;
        }
        int[] unitLen = {DAY_LENGTH, HOUR_LENGTH, MINUTE_LENGTH, SECOND_LENGTH, 1};
        for (int i = 0; i < precision; i++) {
            // A remainder smaller than every included unit, such as 500 ms at precision 4, gives
            // an empty string.
            if (millis >= unitLen[i]) {
                long mode = millis / unitLen[i];
                millis -= mode * unitLen[i];
                sb.append(mode).append(units[i]);
            }
        }
        return sb.toString();
    }
}
