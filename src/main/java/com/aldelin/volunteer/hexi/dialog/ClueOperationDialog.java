/*
 * Builds the action sheet for one information item or one casual-talk topic and turns its taps
 * into server calls: follow or unfollow, delete, report, or hide. The constructor used decides
 * which of the two items the dialog works on. show() must run before any tap, because it inflates
 * the sheet, reads the publisher id and follow state, and wires the buttons. Taps arrive in
 * onClick(View), which closes the sheet, checks login and dispatches. Delete first opens a confirm
 * dialog whose button lands in onClick(DialogInterface, int), and every server call reports
 * success through OperationListener or shows a toast on failure.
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
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.entity.TopicVo;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.ui.activity.ReportActivity;
import com.aldelin.volunteer.hexi.util.ToastUtil;

/**
 * One instance listens both to the sheet's views and to the delete confirmation button, which is
 * why two onClick overloads live here.
 */
public class ClueOperationDialog implements View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * May be null; every success path checks it before calling, so a null listener simply drops
     * the event.
     */
    OperationListener listener;
    Activity activity;
    /**
     * Stays null until show() runs; onClick checks it before dismissing.
     */
    ActionSheetDialog operationDialog;
    /**
     * Each constructor sets only one of infoVo and topicVo. Every branch tests infoVo first and
     * otherwise dereferences topicVo, so topicVo must be non-null whenever infoVo is null.
     */
    InformationVo infoVo;
    TopicVo topicVo;
    private String mEventId;
    /**
     * Starts at -1 and is overwritten in show() from the item, where 0 means not followed. onClick
     * reads it to pick follow or unfollow, and no success callback here changes it.
     */
    private int concernState = -1;
    /**
     * Captured once at construction; show() and onClick test login against this object.
     */
    private User user;


    public ClueOperationDialog(Activity activity, InformationVo informationVo, OperationListener listener) {
        user = App.getApplication().getUser_2();
        this.listener = listener;
        this.activity = activity;
        this.infoVo = informationVo;
    }

    /**
     * Topic variant; show() also hides the follow row for topics.
     */
    public ClueOperationDialog(Activity activity, TopicVo topicVo, OperationListener listener) {
        user = App.getApplication().getUser_2();
        this.listener = listener;
        this.activity = activity;
        this.topicVo = topicVo;
    }


    public void setUmEventId(String umEventId) {
        this.mEventId = umEventId;
    }

    public void show() {
        // Holds -1 only until one of the branches below assigns the publisher id.
        long userId = -1;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_square_item_operation, null);
        operationDialog = ActionSheetHelper.createActionDialog(activity, view);
        operationDialog.show();
        if (infoVo != null) {
            userId = infoVo.information.publishUserId;
            concernState = infoVo.concernState;
            // The show-state row is hidden for information items, and updateShowState ignores them
            // as well.
            view.findViewById(R.id.showState).setVisibility(View.GONE);
        } else {
            userId = topicVo.casualTalk.publishUserId;
            concernState = topicVo.concernState;
            view.findViewById(R.id.showState).setVisibility(View.GONE);
            // Topics hide both the show-state and follow rows, although listeners are still
            // attached to them further down.
            view.findViewById(R.id.concern).setVisibility(View.GONE);
        }
        //信息是否为他人发布的(已登录时)
        if (user.isLogin() && userId != Long.parseLong(user.getId())) {
            // Reached only when logged in and the publisher differs, so the item can be reported
            // but not deleted. Long.parseLong runs only after isLogin() is true, because &&
            // short-circuits, and it throws NumberFormatException on a non-numeric id.
            view.findViewById(R.id.delete).setVisibility(View.GONE);
            view.findViewById(R.id.delete_line).setVisibility(View.GONE);
            view.findViewById(R.id.report).setOnClickListener(this);
        } else {
            // Reached when logged out or when the viewer is the publisher. For example, publisher
            // 42 with user id "42" keeps delete and hides report; a logged-out tap is then stopped
            // by checkLogin in onClick.
            view.findViewById(R.id.report).setVisibility(View.GONE);
            view.findViewById(R.id.report_line).setVisibility(View.GONE);
            view.findViewById(R.id.delete).setOnClickListener(this);
        }
        //0 未关注, 其他为已关注
        TextView concernContent = (TextView) view.findViewById(R.id.concern);
        // Any value other than 0, including the starting -1, shows the unfollow label.
        if (concernState == 0) {
            concernContent.setText(R.string.concern);
        } else {
            concernContent.setText(R.string.cancel_concern);
        }
        // Cancel has no branch of its own; the dismiss at the top of onClick is what closes the
        // sheet.
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.concern).setOnClickListener(this);
        view.findViewById(R.id.showState).setOnClickListener(this);
    }

    /**
     * 关注信息
     */
    private void addConcern() {
        if (!TextUtils.isEmpty(mEventId)){
        }
        // Information items follow through the clue endpoint and topics through the topic
        // endpoint, both keyed by item id and current user id.
        if (infoVo != null) {
            API.addClueConcern(activity, infoVo.information.id, user.getId(), new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    // Success needs both a successful envelope and a module value of true;
                    // anything else toasts the server's error message. The same check and the same
                    // onError handling repeat in every call in this class.
                    if (response.isSuccess() && response.response.getModule() == true) {
                        if (listener != null) {
                            listener.onConcernSuccess(true);
                        }
                    } else {
                        ToastUtil.toast(activity, response.getErrorMessage());
                    }
                }

                @Override
                public void onError(HError error) {
                    // With no network, the fixed unavailable message replaces the error's own
                    // text.
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtil.toast(activity, R.string.errcode_network_unavailable);
                    } else {
                        ToastUtil.toast(activity, error.getErrorMsg());
                    }
                }
            });
        } else {
            API.addTopicConcern(activity, topicVo.casualTalk.id, user.getId(), new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    if (response.isSuccess() && response.response.getModule() == true) {
                        if (listener != null) {
                            listener.onConcernSuccess(true);
                        }
                    } else {
                        ToastUtil.toast(activity, response.getErrorMessage());
                    }
                }

                @Override
                public void onError(HError error) {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtil.toast(activity, R.string.errcode_network_unavailable);
                    } else {
                        ToastUtil.toast(activity, error.getErrorMsg());
                    }
                }
            });
        }
    }

    /**
     * 取消关注
     */
    private void deleteConcern() {
        if (infoVo != null) {
            // Unlike the topic call, the clue unfollow passes a leading 0 before the item id.
            API.deleteClueConcern(activity, 0, infoVo.information.id, user.getId(), new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    if (response.isSuccess() && response.response.getModule() == true) {
                        if (listener != null) {
                            // false tells the listener that the follow was removed.
                            listener.onConcernSuccess(false);
                        }
                    } else {
                        ToastUtil.toast(activity, response.getErrorMessage());
                    }
                }

                @Override
                public void onError(HError error) {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtil.toast(activity, R.string.errcode_network_unavailable);
                    } else {
                        ToastUtil.toast(activity, error.getErrorMsg());
                    }
                }
            });
        } else {
            API.deleteTopicConcern(activity, topicVo.casualTalk.id, user.getId(), new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    if (response.isSuccess() && response.response.getModule() == true) {
                        if (listener != null) {
                            listener.onConcernSuccess(false);
                        }
                    } else {
                        ToastUtil.toast(activity, response.getErrorMessage());
                    }
                }

                @Override
                public void onError(HError error) {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtil.toast(activity, R.string.errcode_network_unavailable);
                    } else {
                        ToastUtil.toast(activity, error.getErrorMsg());
                    }
                }
            });
        }
    }

    private void updateShowState() {
        // Only topics can be hidden; for an information item this method does nothing.
        if (topicVo != null) {
            // Sends show state 0 for this topic id, and on success reports delete type 2, the hide
            // case in OperationListener.
            API.updateCasualTalkShowStateByIds(activity, topicVo.casualTalk.id, 0, new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    if (response.isSuccess() && response.response.getModule() == true) {
                        if (listener != null) {
                            listener.onDeleteSuccess(2);
                        }
                    } else {
                        ToastUtil.toast(activity, response.getErrorMessage());
                    }
                }

                @Override
                public void onError(HError error) {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtil.toast(activity, R.string.errcode_network_unavailable);
                    } else {
                        ToastUtil.toast(activity, error.getErrorMsg());
                    }
                }
            });
        }

    }


    /**
     * 分享
     */
    private void share() {
    }


    @Override
    public void onClick(View view) {
        // The sheet closes on every tap before the login check runs, so a tap while logged out
        // still closes it.
        if (operationDialog != null && operationDialog.isShowing()) {
            operationDialog.dismiss();
        }
        // The tapped view is dispatched only when checkLogin returns true; otherwise nothing
        // further happens here.
        if (user.checkLogin(activity)) {
            if (view.getId() == R.id.delete) {
                showDeleteDialog();
            } else if (view.getId() == R.id.share) {
                share();
            } else if (view.getId() == R.id.concern) {
                // Uses concernState as read in show(): 0 leads to addConcern, and 1 leads to
                // deleteConcern.
                if (concernState == 0) {
                    addConcern();
                } else {
                    deleteConcern();
                }
            } else if (view.getId() == R.id.report) {
                // 举报类型: 0 普通信息, 5 话题
                if (infoVo != null) {
                    ReportActivity.launch(activity, 0, infoVo, null);
                } else {
                    ReportActivity.launch(activity, 5, null, topicVo);
                }

            } else if (view.getId() == R.id.showState) {
                updateShowState();
            }
        }
    }

    /**
     * Asks for confirmation before deleting. The ok label sits on the negative button, which is
     * wired to this class, while the cancel-labelled positive button has no listener.
     */
    private void showDeleteDialog() {
        AldelinAlertDialog.Builder builder = new AldelinAlertDialog.Builder(activity);
        builder.setMessage(R.string.delete_information);
        builder.setPositiveButton(R.string.cancel, null);
        builder.setNegativeButton(R.string.ok, this);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.create().show();
    }

    /**
     * Only the ok button set in showDeleteDialog is wired here, so the button index is not
     * checked. It deletes the clue or the topic by id and reports delete type 1 on success.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (infoVo != null) {
            API.deleteClue(activity, infoVo.information.id, new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    if (response.isSuccess() && response.response.getModule() == true) {
                        if (listener != null) {
                            listener.onDeleteSuccess(1);
                        }
                    } else {
                        ToastUtil.toast(activity, response.getErrorMessage());
                    }
                }

                @Override
                public void onError(HError error) {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtil.toast(activity, R.string.errcode_network_unavailable);
                    } else {
                        ToastUtil.toast(activity, error.getErrorMsg());
                    }
                }
            });
        } else {
            API.deleteTopic(activity, topicVo.casualTalk.id, new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    if (response.isSuccess() && response.response.getModule() == true) {
                        if (listener != null) {
                            listener.onDeleteSuccess(1);
                        }
                    } else {
                        ToastUtil.toast(activity, response.getErrorMessage());
                    }
                }

                @Override
                public void onError(HError error) {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtil.toast(activity, R.string.errcode_network_unavailable);
                    } else {
                        ToastUtil.toast(activity, error.getErrorMsg());
                    }
                }
            });
        }
    }

    /**
     * Receives success events from the API response handlers only; failures never reach it and are
     * shown as toasts instead.
     */
    public interface OperationListener {
        /**
         * 关注成功
         *
         * @param isConcern true 关注成功  false 取消关注成功
         */
        void onConcernSuccess(boolean isConcern);

        /**
         * 删除成功
         *
         * @param deleteType 1表示删除 2 表示将状态置为不显示
         */
        void onDeleteSuccess(int deleteType);

    }
}
