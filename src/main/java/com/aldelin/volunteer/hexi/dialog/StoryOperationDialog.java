/*
 * Shows an action sheet of operations on one post, either a story (RevelationVo) or a topic
 * (TopicVo), and runs the chosen operation through API requests. A caller builds it with one of
 * the two constructors and calls show(), which inflates the sheet, hides rows that do not apply,
 * and sends row clicks to onClick(View). That handler closes the sheet and, once checkLogin
 * passes, dispatches to follow or unfollow, delete, report or show-state. Delete first goes
 * through an AldelinAlertDialog whose confirm button calls back into onClick(DialogInterface,
 * int). Results reach the caller only through OperationListener, and failures become toasts.
 */
package com.aldelin.volunteer.hexi.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.ActionSheetDialog;
import com.aldelin.mobilelibrary.widget.ActionSheetHelper;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.RevelationVo;
import com.aldelin.volunteer.hexi.api.entity.TopicVo;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.ui.activity.ReportActivity;
import com.aldelin.volunteer.hexi.util.ToastUtil;

/**
 * One object serves both the sheet rows and the delete confirmation. Which post it acts on is
 * decided everywhere by testing infoVo != null first and otherwise using topicVo, so one of the
 * two must be non-null.
 */
public class StoryOperationDialog implements View.OnClickListener, DialogInterface.OnClickListener {

	/**
	 * Story variant: topicVo stays null, so every later branch takes the infoVo path.
	 */
	public StoryOperationDialog(Activity activity,
			RevelationVo infoVo, OperationListener listener) {
		this.listener = listener;
		this.activity = activity;
		this.infoVo = infoVo;
	}

	/**
	 * Topic variant: infoVo stays null, so show(), the concern requests, report and delete all
	 * fall through to their topicVo branches.
	 */
	public StoryOperationDialog(Activity activity,
			TopicVo topicVo, OperationListener listener) {
		this.listener = listener;
		this.activity = activity;
		this.topicVo = topicVo;
	}


	public void setUmEventId(String umEventId) {
		this.mEventId = umEventId;
	}

	/**
	 * The sheet is shown before its rows are configured. The concern state is copied from the post
	 * here, and onClick reads that copy, so it reflects the post as it was when the sheet opened.
	 */
	public void show() {
		View operatingView = activity.getLayoutInflater().inflate(R.layout.dialog_square_item_operation, null);
		operationDialog = ActionSheetHelper.createActionDialog(activity, operatingView);
		operationDialog.show();
		long publishUserId = 0;
		if (infoVo != null) {
			publishUserId = infoVo.revelation.publishUserId;
			concernState = infoVo.concernState;
			operatingView.findViewById(R.id.showState).setVisibility(View.GONE);
			operatingView.findViewById(R.id.concern).setVisibility(View.GONE);
		} else {
			publishUserId = topicVo.casualTalk.publishUserId;
			concernState = topicVo.concernState;
			operatingView.findViewById(R.id.showState).setVisibility(View.GONE);
		}
		// 未登录或本人发布时显示删除，否则显示举报
		if (!user.isLogin() || publishUserId == Long.parseLong(user.getId())) {
			// This branch is reached when the user is not logged in, where the short-circuit keeps
			// getId() from being parsed as a long, or when the poster id equals the parsed user id
			// (for example 42 and "42"). The report row and its divider are hidden and delete
			// takes the click.
			operatingView.findViewById(R.id.report).setVisibility(View.GONE);
			operatingView.findViewById(R.id.report_line)
					.setVisibility(View.GONE);
			operatingView.findViewById(R.id.delete).setOnClickListener(this);
		} else {
			// Someone else's post, for example poster 42 and user "7": delete and its divider are
			// hidden and report takes the click, so only one of the two rows is wired.
			operatingView.findViewById(R.id.delete).setVisibility(View.GONE);
			operatingView.findViewById(R.id.delete_line).setVisibility(
					View.GONE);
			operatingView.findViewById(R.id.report).setOnClickListener(this);
		}
		TextView concern = (TextView) operatingView.findViewById(R.id.concern);
		// A value of 0 offers follow. Any other value, including the initial -1, offers unfollow,
		// and onClick uses the same test to choose addConcern or deleteConcern.
		if (concernState == 0) {
			concern.setText(R.string.concern);
		} else {
			concern.setText(R.string.cancel_concern);
		}
		// Cancel has no branch in onClick, so its click only closes the sheet. The concern and
		// showState rows get listeners even where show() hid them above.
		operatingView.findViewById(R.id.cancel).setOnClickListener(this);
		operatingView.findViewById(R.id.share).setOnClickListener(this);
		operatingView.findViewById(R.id.concern).setOnClickListener(this);
		operatingView.findViewById(R.id.showState).setOnClickListener(this);
	}

	// ----------------------------------------------关注----------------------------------------------

	private void addConcern() {
		if (!TextUtils.isEmpty(mEventId)) {
		}
		if (infoVo != null) {
			API.setAddStoryConcern(activity, infoVo.revelation.id,
					user.getId(), new SimpleResponseListener<BooleanResponse>() {
						@Override
						public void onSuccess(BooleanResponse object) {
							// Success needs both the response flag and a true module value. If
							// either is false, the server's error message is shown and the
							// listener is not called.
							if( object.isSuccess() && object.response.getModule() ){
								if (listener != null) {
									listener.onConcernSuccess(true);
								}
							}else{
								ToastUtil.toast(activity, object.getErrorMessage());
							}
						}

						@Override
						public void onError(HError error) {
							// On failure, network availability is checked again so the user sees
							// the offline message rather than the raw error text.
							if (!NetworkUtils.isNetworkAvailable(activity)) {
								ToastUtil.toast(activity,
										R.string.errcode_network_unavailable);
							} else {
								ToastUtil
										.toast(activity, error.getErrorMsg());
							}
						}
					});
		} else {
			// Topic follow uses the casual-talk id and the current user id; its callbacks behave
			// like the story case above.
			API.addTopicConcern(activity, topicVo.casualTalk.id, user.getId(),
					new SimpleResponseListener<BooleanResponse>() {

						@Override
						public void onSuccess(BooleanResponse object) {
							if( object.isSuccess() && object.response.getModule() ){
								if (listener != null) {
									listener.onConcernSuccess(true);
								}
							}else{
								ToastUtil.toast(activity, object.getErrorMessage());
							}
						}

						@Override
						public void onError(HError error) {
							if (!NetworkUtils.isNetworkAvailable(activity)) {
								ToastUtil.toast(activity,
										R.string.errcode_network_unavailable);
							} else {
								ToastUtil
										.toast(activity, error.getErrorMsg());
							}
					}
					});
		}
	}

	/**
	 * Undoes a follow. On success the listener receives false so the caller can update its own
	 * follow state.
	 */
	private void deleteConcern() {
		if (infoVo != null) {
			API.deleteClueConcern(activity,
					8, infoVo.revelation.id,
					user.getId(), new SimpleResponseListener<BooleanResponse>() {

						@Override
						public void onSuccess(BooleanResponse object) {
							if( object.isSuccess() && object.response.getModule() ){
								if (listener != null) {
									listener.onConcernSuccess(false);
								}
							}else{
								ToastUtil.toast(activity, object.getErrorMessage());
							}
						}

						@Override
						public void onError(HError error) {
							if (!NetworkUtils.isNetworkAvailable(activity)) {
								ToastUtil.toast(activity,
										R.string.errcode_network_unavailable);
							} else {
								ToastUtil
										.toast(activity, error.getErrorMsg());
							}
						}
					});
		} else {
			API.deleteTopicConcern(activity, topicVo.casualTalk.id,
					user.getId(), new SimpleResponseListener<BooleanResponse>() {

						@Override
						public void onSuccess(BooleanResponse object) {
							if( object.isSuccess() && object.response.getModule() ){
								if (listener != null) {
									listener.onConcernSuccess(false);
								}
							}else{
								ToastUtil.toast(activity, object.getErrorMessage());
							}
						}

						@Override
						public void onError(HError error) {
							if (!NetworkUtils.isNetworkAvailable(activity)) {
								ToastUtil.toast(activity,
										R.string.errcode_network_unavailable);
							} else {
								ToastUtil
										.toast(activity, error.getErrorMsg());
							}
						}
					});
		}
	}

	// ------------------------------------------------修改显示状态-----------------------------------------------

	private void updateShowState() {
		// Only topics send a show-state request; for a story this does nothing. The 0 is sent as
		// the new state, and success is reported as onDeleteSuccess(2), the take-offline code
		// listed in OperationListener.
		if (topicVo != null) {
			API.updateCasualTalkShowStateByIds(activity, topicVo.casualTalk.id, 0, new SimpleResponseListener<BooleanResponse>() {
				@Override
				public void onSuccess(BooleanResponse object) {
						if( object.isSuccess() && object.response.getModule() ){
							if (listener != null) {
								listener.onDeleteSuccess(2);
							}
						}else{
							ToastUtil.toast(activity, object.getErrorMessage());
						}
				}

				@Override
					public void onError(HError error) {
						if (!NetworkUtils.isNetworkAvailable(activity)) {
							ToastUtil.toast(activity,
									R.string.errcode_network_unavailable);
						} else {
							ToastUtil
									.toast(activity, error.getErrorMsg());
						}
					}
			});
		}
	}

	// ----------------------------------------------分享----------------------------------------------

	private void share() {
	}


	@Override
	public void onClick(View v) {
		// The sheet is closed before the login check, so any row click dismisses it even when
		// checkLogin fails and no other action runs.
		if (operationDialog != null && operationDialog.isShowing()) {
			operationDialog.dismiss();
		}
		if (user.checkLogin(activity)) {
			if (v.getId() == R.id.delete) {
				showDeleteDialog();
			} else if (v.getId() == R.id.share) {
				share();
			} else if (v.getId() == R.id.concern) {
				if (concernState == 0) {
					addConcern();
				} else {
					deleteConcern();
				}
			} else if (v.getId() == R.id.report) {
				// For topics, the report screen receives the TopicVo directly. For stories, the
				// RevelationVo travels in the "story" extra of the intent.
				if (infoVo == null) {
					ReportActivity.launch(activity,
							5, null, topicVo);
				} else {
					activity.startActivity(ReportActivity.getIntent(activity, 8, null, null).putExtra("story", infoVo));
				}
			} else if (v.getId() == R.id.showState) {
				updateShowState();
			}
		}
	}

	/**
	 * Called only after a successful response from the server. The int passed to onDeleteSuccess
	 * separates deletion (1) from going offline (2).
	 */
	public interface OperationListener {
		/**
		 * 删除成功
		 */
		void onDeleteSuccess(int state); // 1删除
												// 2下线

		/**
		 * 关注成功
		 */
		void onConcernSuccess(boolean isConcern);
	}

	/**
	 * The buttons are swapped: the positive slot shows the cancel text with no listener, so it
	 * only auto-dismisses. The negative slot shows the ok text and calls back into this object.
	 * Tapping outside also dismisses without deleting.
	 */
	private void showDeleteDialog() {
		AldelinAlertDialog.Builder builder = new AldelinAlertDialog.Builder(
				activity);
		builder.setMessage(R.string.delete_information);
		builder.setPositiveButton(R.string.cancel, null);
		builder.setNegativeButton(R.string.ok, this);
		builder.setCancelable(true);
		builder.setCanceledOnTouchOutside(true);
		builder.create().show();
	}

	/**
	 * Runs only from the confirm button of showDeleteDialog, so which is not read.
	 * AldelinAlertDialog dismisses itself after this returns, because auto-dismiss defaults to
	 * true.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (infoVo != null) {
			API.deleteStory(activity, infoVo.revelation.id,
					new SimpleResponseListener<BooleanResponse>() {

						@Override
						public void onSuccess(BooleanResponse object) {
							if( object.isSuccess() && object.response.getModule() ){
								if (listener != null) {
									listener.onDeleteSuccess(1);
								}
							}else{
								ToastUtil.toast(activity, object.getErrorMessage());
							}
						}

						@Override
						public void onError(HError error) {
							if (!NetworkUtils.isNetworkAvailable(activity)) {
								ToastUtil.toast(activity,
										R.string.errcode_network_unavailable);
							} else {
								ToastUtil
										.toast(activity, error.getErrorMsg());
							}
						}
					});
		} else {
			API.deleteTopic(activity, topicVo.casualTalk.id,
					new SimpleResponseListener<BooleanResponse>() {

						@Override
						public void onSuccess(BooleanResponse object) {
							if( object.isSuccess() && object.response.getModule() ){
								if (listener != null) {
									listener.onDeleteSuccess(1);
								}
							}else{
								ToastUtil.toast(activity, object.getErrorMessage());
							}
						}

						@Override
						public void onError(HError error) {
							if (!NetworkUtils.isNetworkAvailable(activity)) {
								ToastUtil.toast(activity,
										R.string.errcode_network_unavailable);
							} else {
								ToastUtil
										.toast(activity, error.getErrorMsg());
							}
						}
					});
		}
	}

	/**
	 * Kept so onClick can close the sheet; null until show() has run.
	 */
	ActionSheetDialog operationDialog;
	TopicVo topicVo;
	RevelationVo infoVo;
	/**
	 * Holds -1 until show() copies the post's concern state into it.
	 */
	private int concernState = -1;
	/**
	 * Read once, when this dialog object is created.
	 */
	private User user = App.getApplication().getUser_2();
	OperationListener listener;
	Activity activity;

	private String mEventId;
}
