/*
 * Shows the "mine" tab: the signed-in user's avatar, name and join date, three counts of that
 * user's published items, and menu entries that open other screens. Each onResume refreshes the
 * header: a logged-in user gets their profile plus a count request to the server, otherwise every
 * user-specific view is blanked. Clicks are routed by view id, and most entries open their screen
 * only when user.checkLogin returns true. Changing the avatar runs in steps: the photo picker is
 * launched with request code 0, onActivityResult passes the chosen path to uploadHead, a worker
 * thread compresses it, and update() sends it to the server. mRequestTime is shared between those
 * steps so that a superseded upload is dropped.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.photopicker.PhotoGridActivity;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.EventNumber;
import com.aldelin.volunteer.hexi.api.entity.UploadAttach;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.EventNumberResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventAreaChange;
import com.aldelin.volunteer.hexi.eventbus.EventRefreshRank;
import com.aldelin.volunteer.hexi.service.GpsService;
import com.aldelin.volunteer.hexi.ui.activity.AboutUsActivity;
import com.aldelin.volunteer.hexi.ui.activity.ChangePasswordActivity;
import com.aldelin.volunteer.hexi.ui.activity.EditInformationActivity;
import com.aldelin.volunteer.hexi.ui.activity.FeedbackActivity;
import com.aldelin.volunteer.hexi.ui.activity.MyCommentActivity;
import com.aldelin.volunteer.hexi.ui.activity.MyConcernActivity;
import com.aldelin.volunteer.hexi.ui.activity.MyPublishActivity;
import com.aldelin.volunteer.hexi.ui.activity.MyScoreActivity;
import com.aldelin.volunteer.hexi.ui.activity.SetUrlActivity;
import com.aldelin.volunteer.hexi.util.CompressAttach;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineFragment extends ActionBarFragment implements View.OnClickListener {

    private TextView mUserName;
    private TextView mUserJoinDays;
    private RemoteImageView mUserImage;
    private View mUserLayout;
    private View mArrow;

    private TextView mHearNumber;
    private TextView mTalkNumber;
    private TextView mClueNumber;

    private String mDepartmentNo;
    private String mUserId;
    /**
     * Start time of the most recent avatar upload; each worker thread compares its own captured
     * copy against this to detect that a newer upload has replaced it.
     */
    private long mRequestTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.mine);
        // INVISIBLE, not GONE, so the hidden left button still takes its space and the title does
        // not shift.
        getActionBarHost().getLeftBtn().setVisibility(View.INVISIBLE);
        mUserLayout = view.findViewById(R.id.user_layout);
        mUserImage = (RemoteImageView) view.findViewById(R.id.user_image);
        mUserName = (TextView) view.findViewById(R.id.user_name);
        mUserJoinDays = (TextView) view.findViewById(R.id.user_join_days);
        mArrow = view.findViewById(R.id.arrow_right);

        view.findViewById(R.id.hear_layout).setOnClickListener(this);
        view.findViewById(R.id.talk_layout).setOnClickListener(this);
        view.findViewById(R.id.story_layout).setOnClickListener(this);

        mHearNumber = (TextView) view.findViewById(R.id.hear_number);
        mTalkNumber = (TextView) view.findViewById(R.id.talk_number);
        mClueNumber = (TextView) view.findViewById(R.id.clue_number);

        mUserImage.setOnClickListener(this);
        mUserLayout.setOnClickListener(this);
        view.findViewById(R.id.my_rank).setOnClickListener(this);
        view.findViewById(R.id.my_attention_hear).setOnClickListener(this);
        view.findViewById(R.id.my_comment).setOnClickListener(this);
        view.findViewById(R.id.update_password).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.about_us).setOnClickListener(this);
        view.findViewById(R.id.set_url).setOnClickListener(this);
        // The entry keeps its listener but is hidden and takes no layout space, so its click case
        // only runs if something makes it visible again.
        view.findViewById(R.id.set_url).setVisibility(View.GONE);
        view.findViewById(R.id.exit).setOnClickListener(this);

        return view;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_mine;
    }

    /**
     * Refreshing on every resume means changes made on the login, edit-information or avatar
     * screens show up when the user comes back here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (user.isLogin()) {
            updateUserView();
            // Counts are requested again on each resume and are not cached, so the numbers follow
            // the server.
            getCount();
        } else {
            updateNoUserView();
        }
    }

    /**
     * Clears every field the logged-in view fills, counts included, so nothing from the previous
     * user stays visible after logout.
     */
    private void updateNoUserView() {
        mUserImage.setImageResource(R.drawable.icon_default_user_head);
        mUserName.setText(getString(R.string.not_login));
        // The arrow is shown only while logged in; updateUserView makes it visible again.
        mArrow.setVisibility(View.GONE);
        mUserJoinDays.setText("");
        mHearNumber.setText("");
        mTalkNumber.setText("");
        mClueNumber.setText("");
    }

    private void updateUserView() {
        // A null or empty header URL shows the bundled default head instead of loading a remote
        // image.
        if (TextUtils.isEmpty(user.getHeaderUrl())) {
            mUserImage.setImageResource(R.drawable.icon_default_user_head);
        }else {
            mUserImage.setImageUri(user.getHeaderUrl());
        }
        mUserName.setText(user.getName());
        // The pattern gives a zero-padded year, month and day with Chinese unit characters,
        // formatted in the default locale; the join suffix is appended below.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy年MM月dd日");
        mUserJoinDays.setText(sd.format(user.getCreateDate()) + "加入");
        mArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only about_us and set_url open without the user.checkLogin gate; every other entry does
        // nothing when the check returns false.
        switch (v.getId()) {
            case R.id.about_us:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;

            case R.id.my_rank: {
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getContext(), MyScoreActivity.class));
                }
                break;
            }

            case R.id.update_password:
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                }
                break;

            // The server logout call is only attempted when the network
            // is available. The local logout and view reset always run, so the user is signed out
            // even offline.
            case R.id.exit: {
                // The result of the server logout is ignored because both listener arguments are
                // null.
                if (NetworkUtils.isNetworkAvailable(getActivity()))
                    API.loginOut(null, null);
                // The GPS service is stopped only if it is running, so logging out never leaves it
                // tracking for a signed-out user.
                if (GpsService.isRunning()){
                    getActivity().stopService(new Intent(getActivity(), GpsService.class));
                }
                user.logout();
                updateNoUserView();
                break;
            }

            case R.id.user_layout:
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), EditInformationActivity.class));
                }
                break;
            case R.id.user_image:
                if (user.checkLogin(getActivity())) {
                    // Request code 0 must match the check in onActivityResult, which starts the
                    // upload.
                    PhotoGridActivity.launchForCut(getActivity(), 0);
                }
                break;
            case R.id.hear_layout:
                if (user.checkLogin(getActivity())) {
                    MyPublishActivity.launchClue(getActivity());
                }
                break;
            case R.id.talk_layout:
                if (user.checkLogin(getActivity())) {
                    MyPublishActivity.launchTopic(getActivity());
                }
                break;
            case R.id.story_layout:
                if (user.checkLogin(getActivity())) {
                    MyPublishActivity.launchStory(getActivity());
                }
                break;

            case R.id.my_attention_hear:
                if (user.checkLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), MyConcernActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_comment:
                if (user.checkLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), MyCommentActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.feedback:
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), FeedbackActivity.class));
                }
                break;
            case R.id.set_url:
                startActivity(new Intent(getContext(),SetUrlActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events still arrive while the view is
        // destroyed or the fragment is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(EventAreaChange event) {
        if (isResumed()) {
        }
    }

    @Subscribe
    public void onEventMainThread(EventRefreshRank event) {
        if (user.isLogin() && event.departmentNo != null && event.departmentNo.equals(mDepartmentNo)) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 0 starts an upload; the "photo" extra is
        // taken as the file path to compress.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                uploadHead(data.getStringExtra("photo"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadHead(String path) {
        // The stamp is updated before the network check, so even an attempt made offline
        // supersedes an upload still compressing; that worker then finds a different stamp and
        // drops its result.
        mRequestTime = System.currentTimeMillis();
        final long requestTime = mRequestTime;
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            toastIfResumed(R.string.errcode_network_unavailable);
        } else {
            // Compression runs on a new thread rather than inline, and its result is handed to
            // update() through App.getApplication().post instead of being applied from the worker.
            new Thread() {
                @Override
                public void run() {
                    final UploadAttach attach = CompressAttach.compressToUploadAttach(path);
                    // ignore the result if a newer upload has been started meanwhile
                    if (!isFinishing() && requestTime == mRequestTime) {
                        App.getApplication().post(new Runnable() {
                            @Override
                            public void run() {
                                update(attach);
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * A null attach sends null file data and name and leaves the stored header URL and avatar
     * unchanged; every other profile field is passed as null.
     */
    private void update(final UploadAttach attach) {
        String fileData = null;
        String fileName = null;
        if (attach != null) {
            fileData = attach.data;
            fileName = attach.fileName;
        }
        API.updateUser(getActivity(), user.getId(), fileData, fileName, null, null, null, null, null, null, null, null, null, new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                // Success needs both a successful response and a true module value; anything else
                // shows the server's error message.
                if (response.isSuccess() && response.response.getModule()) {
                    if (attach != null) {
                        // The local file path of the compressed image is stored as the header URL
                        // and shown directly, without fetching a new URL from the server.
                        user.updateHeaderUrl(attach.filePath);
                        mUserImage.setImageUri(attach.filePath);
                    }
                    toastIfResumed(R.string.update_data_success);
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

    /**
     * Requests the user's item counts and shows information, casual-talk and revelation totals in
     * the hear, talk and clue fields, in that order.
     */
    private void getCount(){
        API.getEventCount(null, user.getId(), new SimpleResponseListener<EventNumberResponse>() {
            @Override
            public void onSuccess(EventNumberResponse response) {
                // Views are updated only while the host is not finishing; onError has no such
                // guard and relies on toastIfResumed instead.
                if (!isFinishing()) {
                    if (response.isSuccess()) {
                        EventNumber eventNumber = response.response.getModule();
                        // Concatenating with an empty string yields a String, so setText shows the
                        // number as text instead of resolving it as a resource id.
                        mHearNumber.setText(""+eventNumber.informationTotal);
                        mTalkNumber.setText(""+eventNumber.casualTalkTotal);
                        mClueNumber.setText(""+eventNumber.revelationTotal);
                    } else {
                        toastIfResumed(response.getErrorMessage());
                    }
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
            }
        });
    }

}
