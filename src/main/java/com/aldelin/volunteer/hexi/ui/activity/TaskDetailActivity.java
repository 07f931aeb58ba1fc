package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.TaskEntity;
import com.aldelin.volunteer.hexi.api.response.AddTaskReplyResponse;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.TaskDetailResponse;
import com.aldelin.volunteer.hexi.ui.fragment.TaskReplyFragment;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;
import com.aldelin.volunteer.hexi.widget.ActionButton;
import com.aldelin.volunteer.hexi.widget.ScrollableLayout;

import java.util.Date;

/**
 * 任务详情. Opened from the user's task lists (from null): the task, the replies between the user
 * and the office below it, a box to reply, and "finish task" while the task is open. Opened from a
 * home banner (from "main"): the task only, which needs no login.
 */
public class TaskDetailActivity extends ActionBarActivity implements View.OnClickListener {

    public static void launch(Activity activity, String taskId, String from) {
        Intent intent = new Intent(activity, TaskDetailActivity.class);
        intent.putExtra("taskId", taskId);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    private String taskId;
    private boolean fromMain;

    private TextView tvTitle;
    private ImageView ivRed;
    private TextView tvTime;
    private TextView tvState;
    private TextView tvContent;
    private EditText inputEdit;
    private ActionButton doneButton;
    private TaskReplyFragment replyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent().getStringExtra("taskId");
        fromMain = "main".equals(getIntent().getStringExtra("from"));
        if (!fromMain) {
            needSession();
        }
        setContentView(R.layout.activity_task_detail);
        setTitle(R.string.task_detail_title);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivRed = (ImageView) findViewById(R.id.item_iv_is_red);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvState = (TextView) findViewById(R.id.tv_state);
        tvContent = (TextView) findViewById(R.id.tv_content);
        inputEdit = (EditText) findViewById(R.id.input_edit);
        findViewById(R.id.add_comment_btn).setOnClickListener(this);

        if (fromMain) {
            findViewById(R.id.container).setVisibility(View.GONE);
            findViewById(R.id.comment_input_layout).setVisibility(View.GONE);
        } else {
            doneButton = addRightButton(new ActionBarHost.RightButton(getString(R.string.task_detail_done), this));
            doneButton.setVisibility(View.GONE);
            if (savedInstanceState == null) {
                replyFragment = TaskReplyFragment.newInstance(Long.parseLong(taskId));
                getSupportFragmentManager().beginTransaction().add(R.id.container, replyFragment).commit();
            } else {
                replyFragment = (TaskReplyFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            }
            ScrollableLayout scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
            scrollableLayout.getHelper().setCurrentScrollableContainer(replyFragment);
        }
        loadTask();
    }

    private void loadTask() {
        SimpleResponseListener<TaskDetailResponse> listener = new SimpleResponseListener<TaskDetailResponse>() {
            @Override
            public void onSuccess(TaskDetailResponse response) {
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    showTask(response.response.getModule());
                } else {
                    toastIfResumed(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
            }
        };
        if (fromMain) {
            API.getTaskDetailBanner(this, taskId, listener);
        } else {
            API.getTaskDetail(this, user.getId(), taskId, listener);
        }
    }

    private void showTask(TaskEntity task) {
        tvTitle.setText(task.taskTitle);
        ivRed.setVisibility(task.taskLevelNum > 0 ? View.VISIBLE : View.GONE);
        // A task without a deadline has no end date.
        if (task.endDate == null) {
            tvTime.setVisibility(View.GONE);
        } else {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(String.format(getString(R.string.task_end_time), TimeUtils.format(new Date(task.endDate))));
        }
        // Overdue takes precedence over finished, as in the task lists.
        if (task.overTime) {
            tvState.setText(R.string.task_tab_over_time);
        } else if (task.finishStatus) {
            tvState.setText(R.string.task_tab_done);
        } else {
            tvState.setText(R.string.task_tab_undone);
        }
        tvContent.setText(task.taskContent);
        if (doneButton != null) {
            doneButton.setVisibility(!task.finishStatus && !task.overTime ? View.VISIBLE : View.GONE);
        }
    }

    private void doDone() {
        API.taskDone(this, user.getId(), taskId, new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    toastIfResumed(R.string.task_detail_done_success);
                    loadTask();
                } else {
                    toastIfResumed(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
            }
        });
    }

    private void doReply() {
        String content = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toastIfResumed(R.string.content_empty);
            return;
        }
        // Comment type "0": written by the volunteer, drawn with the "mine" icon in the list.
        API.addTaskReply(this, content, taskId, user.getId(), "0", new SimpleResponseListener<AddTaskReplyResponse>() {
            @Override
            public void onSuccess(AddTaskReplyResponse response) {
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    inputEdit.setText("");
                    toastIfResumed(R.string.comment_success);
                    replyFragment.reloadData();
                } else {
                    toastIfResumed(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_comment_btn) {
            doReply();
        } else if (v == doneButton) {
            doDone();
        }
    }
}
