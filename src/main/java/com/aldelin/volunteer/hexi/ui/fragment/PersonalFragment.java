/*
 * Shows the current user's profile tab: avatar, name, certification badge, points, rank, daily
 * sign-in state, and rows that open other screens. onResume renders the header from the shared
 * user object, then calls updateScoreView and updateSignView. Those two reuse cached values keyed
 * by department number and user id, and ask the server again when TimerUtil reports the last
 * request time as stale. Server callbacks and EventBus events write into the same cached fields
 * (mScore, mRank, mSignUserId, the timestamps) and re-render through those two methods. A sign-in
 * tap posts to the server, then plays floating point labels whose delayed tasks add the earned
 * points to the score.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.photopicker.PhotoPreviewActivity;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.Points;
import com.aldelin.volunteer.hexi.api.entity.Rank;
import com.aldelin.volunteer.hexi.api.entity.SignPoints;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.PointsResponse;
import com.aldelin.volunteer.hexi.api.response.RankResponse;
import com.aldelin.volunteer.hexi.api.response.SignPointResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventAreaChange;
import com.aldelin.volunteer.hexi.eventbus.EventRefreshRank;
import com.aldelin.volunteer.hexi.ui.activity.AboutUsActivity;
import com.aldelin.volunteer.hexi.ui.activity.FeedbackActivity;
import com.aldelin.volunteer.hexi.ui.activity.InviteFriendsActivity;
import com.aldelin.volunteer.hexi.ui.activity.MyActiveActivity;
import com.aldelin.volunteer.hexi.ui.activity.MyCommentActivity;
import com.aldelin.volunteer.hexi.ui.activity.MyConcernActivity;
import com.aldelin.volunteer.hexi.ui.activity.MyPublishActivity;
import com.aldelin.volunteer.hexi.ui.activity.MyRankActivity;
import com.aldelin.volunteer.hexi.ui.activity.MyTaskListActivity;
import com.aldelin.volunteer.hexi.ui.activity.PersonalInformationActivity;
import com.aldelin.volunteer.hexi.ui.activity.RankListActivity;
import com.aldelin.volunteer.hexi.ui.activity.SetUrlActivity;
import com.aldelin.volunteer.hexi.ui.activity.SettingActivity;
import com.aldelin.volunteer.hexi.ui.activity.UserSignInActivity;
import com.aldelin.volunteer.hexi.util.TimerUtil;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click listener; onClick dispatches on view id for every row registered in
 * onCreateView.
 */
public class PersonalFragment extends ActionBarFragment implements View.OnClickListener {

    private View            mUserLayout;
    private RemoteImageView mUserImage;
    private TextView        mUserNick;
    private TextView        mUserSign;
    private View            mArrow;
    private View            mScoreLayout;
    private TextView        mScoreView;
    private View            mRankLayout;
    private TextView        mRankView;
    /**
     * Id of the user the server last reported as signed, or null. The button shows the signed text
     * only while this equals the logged-in user's id.
     */
    private String          mSignUserId;
    /**
     * Millis of the last points request, stamped both when it is sent and when it succeeds; set to
     * 0 when the department or user changes.
     */
    private long            mRequestTime;
    /**
     * Same kind of stamp for the sign-state request; TimerUtil.overRefreshTime on it throttles
     * getSignState.
     */
    private long            mRequestSignTime;
    /**
     * Department number and user id that the cached mRank and mScore belong to; a mismatch with
     * the current area or user discards the cache.
     */
    private String          mDepartmentNo;
    private String          mUserId;
    private int             mRank;
    private int             mScore;
    /**
     * Floating labels for the daily sign-in points and the continuous-sign bonus, visible only
     * while their animation runs.
     */
    private TextView        mAnimationView1;
    private TextView        mAnimationView2;
    private View            mAauthenticationLayout;
    private ImageView       mUserAuthentication;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.mine);//个人中心
        getActionBarHost().getLeftBtn().setVisibility(View.INVISIBLE);
        initActionBar();
        mUserLayout = view.findViewById(R.id.user_layout);
        mUserImage = (RemoteImageView) mUserLayout.findViewById(R.id.user_image);
        mUserAuthentication = (ImageView) mUserLayout.findViewById(R.id.user_authentication);
        mUserNick = (TextView) mUserLayout.findViewById(R.id.user_nick);
        mUserSign = (TextView) mUserLayout.findViewById(R.id.user_sign);
        mArrow = mUserLayout.findViewById(R.id.arrow_right);
        mScoreLayout = view.findViewById(R.id.user_score_layout);
        mRankLayout = view.findViewById(R.id.user_rank_layout);
        mScoreView = (TextView) view.findViewById(R.id.user_score);
        mRankView = (TextView) view.findViewById(R.id.user_rank);
        mAnimationView1 = (TextView) view.findViewById(R.id.animation1);
        mAnimationView2 = (TextView) view.findViewById(R.id.animation2);
        mUserSign.setOnClickListener(this);
        mUserImage.setOnClickListener(this);
        mUserLayout.setOnClickListener(this);
        view.findViewById(R.id.score_mall).setOnClickListener(this);//积分商城
        view.findViewById(R.id.module_rank).setOnClickListener(this);//积分排名
        view.findViewById(R.id.my_rank).setOnClickListener(this);//我的排名
        view.findViewById(R.id.my_task).setOnClickListener(this);//我的任务
        view.findViewById(R.id.my_active).setOnClickListener(this);//我的活动
        view.findViewById(R.id.my_module_clue).setOnClickListener(this);//我的线索
        view.findViewById(R.id.my_module_topic).setOnClickListener(this);//我的话题
        view.findViewById(R.id.my_module_attention).setOnClickListener(this);//我的关注
        view.findViewById(R.id.my_module_comment).setOnClickListener(this);  //我的评论
        view.findViewById(R.id.about_us).setOnClickListener(this);//关于我们
        view.findViewById(R.id.feedback).setOnClickListener(this);//意见反馈
        view.findViewById(R.id.invite_friends).setOnClickListener(this);

        // The certification row's visibility is switched in updateUserView; its tap opens
        // UserSignInActivity only for certified users.
        mAauthenticationLayout = view.findViewById(R.id.user_authentication_layout);
        view.findViewById(R.id.user_sign_authentication).setOnClickListener(this);
        { // 隐藏的入口
            // set_url keeps a click handler but starts GONE along with the rank, mall and my-rank
            // rows, so none of these can be tapped unless made visible again.
            view.findViewById(R.id.set_url).setOnClickListener(this);
            view.findViewById(R.id.set_url).setVisibility(View.GONE);
            view.findViewById(R.id.module_rank).setVisibility(View.GONE);
            view.findViewById(R.id.score_mall).setVisibility(View.GONE);
            view.findViewById(R.id.my_rank).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_personal;
    }

    /**
     * Adds a settings icon on the right of the action bar; the tap opens SettingActivity only when
     * user.checkLogin passes.
     */
    private void initActionBar() {
        ActionBarHost.RightButton rightButton = new ActionBarHost.RightButton(
                null, R.drawable.myinfo_icon_set, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
            }
        });
        mActionBarHost.addRightButton(rightButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is re-rendered on every resume, so changes to the shared user object show on
        // return.
        if (user.isLogin()) {
            updateUserView();
        } else {
            updateNoUserView();
        }
        // Score goes before sign state: updateScoreView refreshes mDepartmentNo, which
        // getSignState and userSingIn send to the server.
        updateScoreView();
        updateSignView();
    }

    private void updateNoUserView() {
        mUserImage.setImageResource(R.drawable.icon_default_user_head);
        mUserNick.setText(getString(R.string.not_login));//未登录
        mAauthenticationLayout.setVisibility(View.GONE);
        mUserAuthentication.setVisibility(View.GONE);
        // The arrow is hidden while logged out; updateUserView shows it again.
        mArrow.setVisibility(View.GONE);
    }

    private void updateUserView() {
        // An empty header URL falls back to the bundled default avatar instead of loading a remote
        // image.
        if (TextUtils.isEmpty(user.getHeaderUrl())) {
            mUserImage.setImageResource(R.drawable.icon_default_user_head);
        } else {
            mUserImage.setImageUri(user.getHeaderUrl());
        }
        // Without a nickname the label shows the last four characters of the mobile through
        // format_display_mobile. For example, an 11-character mobile keeps characters 8 to 11.
        // This expects a non-null mobile of at least four characters.
        if (TextUtils.isEmpty(user.getNickName())) {
            String phone = user.getMobile();
            mUserNick.setText(String.format(getString(R.string.format_display_mobile),
                    phone.substring(phone.length() - 4)));
        } else {
            mUserNick.setText(user.getName());
        }
        // Any certified type above zero shows both the certification row and the badge in the
        // header; zero or below hides both.
        if (user.getCertifiedType() > 0) {
            mAauthenticationLayout.setVisibility(View.VISIBLE);
            mUserAuthentication.setVisibility(View.VISIBLE);
        } else {
            mAauthenticationLayout.setVisibility(View.GONE);
            mUserAuthentication.setVisibility(View.GONE);

        }
        mArrow.setVisibility(View.VISIBLE);
    }

    private void updateScoreView() {
        // The department comes from the app-wide area setting, so it can change between calls;
        // EventAreaChange calls this method again while resumed.
        String departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        // With no department or no login there is nothing to show. mDepartmentNo still records the
        // current, possibly empty, value, which sign requests then send.
        if (TextUtils.isEmpty(departmentNo) || !user.isLogin()) {
            mDepartmentNo = departmentNo;
            showRankAndScore(false);
            return;
        }
        // Same department and user as last time, so the cached mRank and mScore are still valid
        // for display.
        if (departmentNo.equals(mDepartmentNo) && user.getId().equals(mUserId)) {
            if (mRank > 0) {
                showRankAndScore(true);
            } else {
                showRankAndScore(false);
            }
        } else {
            // Department or user changed: take the new key and clear rank, score and request time.
            // Values from the old key are then never shown, and the refresh check below runs
            // against a zero timestamp.
            mDepartmentNo = departmentNo;
            mUserId = user.getId();
            mRank = 0;
            mScore = 0;
            mRequestTime = 0L;
            showRankAndScore(false);
        }
        showRankAndScore(true);
        // Points are re-requested only when TimerUtil reports mRequestTime as stale. getPoints
        // stamps the time before sending, so a resume while the request is pending checks against
        // that new stamp.
        if (TimerUtil.overRefreshTime(mRequestTime)) {
            getPoints(user.getId());
        }
    }

    public void updateSignView() {
        // The signed text needs both a login and a match with the cached signer id. Any mismatch,
        // including a switched account, clears mSignUserId so another user never inherits the
        // signed state.
        if (user.isLogin() && user.getId().equals(mSignUserId)) {
            mUserSign.setText(R.string.user_sign);
        } else {
            mUserSign.setText(R.string.user_not_sign);
            mSignUserId = null;
        }
        // Sign state is re-fetched under the same TimerUtil throttle as points, using
        // mRequestSignTime.
        if (TimerUtil.overRefreshTime(mRequestSignTime)) {
            getSignState();
        }
    }

    /**
     * Hiding also blanks the texts, so shown values always come from mScore and mRank at the
     * moment of showing.
     */
    private void showRankAndScore(boolean show) {
        if (show) {
            mScoreLayout.setVisibility(View.VISIBLE);
            mRankLayout.setVisibility(View.VISIBLE);
            mScoreView.setText(String.valueOf(mScore));
            mRankView.setText(String.valueOf(mRank));
        } else {
            mScoreLayout.setVisibility(View.GONE);
            mRankLayout.setVisibility(View.GONE);
            mScoreView.setText("");
            mRankView.setText("");
        }
    }

    /**
     * Runs only for a positive daily award to the user still logged in and marked as signed; zero
     * or negative awards do nothing.
     */
    private void startAnimation(int points, int bonus) {
        if (points > 0 && user.isLogin() && user.getId().equals(mSignUserId)) {
            // When not resumed, the labels are skipped and points plus bonus go straight into
            // mScore; for example, 5 daily and 2 bonus adds 7, shown by the next updateScoreView.
            if (!isResumed()) {
                mScore = mScore + points + bonus;
            } else {
                // When resumed, the daily label starts at once and the bonus label 500 ms later.
                // Each adds its own amount to mScore when its delay passes, so the total matches
                // the non-resumed path.
                mAnimationView1.setText(getString(R.string.user_score_sign, points));
                startAnimation(mAnimationView1, points, 0L);
                // The bonus label appears only for a positive bonus.
                if (bonus > 0) {
                    mAnimationView2.setText(getString(R.string.user_score_continuous, bonus));
                    startAnimation(mAnimationView2, bonus, 500L);
                }
            }
        }
    }

    /**
     * Plays translate_scale_alpha on the view after startOffset ms with a decelerating
     * interpolator, hides the view at the end, and separately schedules the score update.
     */
    private void startAnimation(final View view, final int points, final long startOffset) {
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_scale_alpha);
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The label returns to GONE, so only a running award is visible.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);
        // The score update is posted on the application with a delay of the animation duration
        // plus the offset, not tied to onAnimationEnd. With the 500 ms offset, the bonus lands 500
        // ms after the daily points.
        App.getApplication().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Adds only this label's amount; updateScoreView then re-renders and may start a
                // points request if the last one is stale.
                mScore += points;
                updateScoreView();
            }
        }, (int) (animation.getDuration() + startOffset));
    }

    @Override
    public void onClick(View v) {
        // Most rows go through user.checkLogin and open their screen only when it passes.
        // about_us, set_url and score_mall respond without that check, and user_sign runs its
        // check inside userSingIn.
        switch (v.getId()) {
            case R.id.about_us://关于我们
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.my_rank://我的排名
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getContext(), MyRankActivity.class));
                }
                break;
            case R.id.user_layout://设置用户信息
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), PersonalInformationActivity.class));
                }
                break;
            // The avatar opens a full-size preview only for a logged-in user with a non-empty
            // header URL; the default drawable has nothing to preview.
            case R.id.user_image: //头像
                if (user.checkLogin(getActivity()) && !TextUtils.isEmpty(user.getHeaderUrl())) {
                    PhotoPreviewActivity.launch(getActivity(), user.getHeaderUrl());
                }
                break;
            case R.id.feedback://意见反馈
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), FeedbackActivity.class));
                }
                break;
            case R.id.set_url://个人中心--web设置界面
                startActivity(new Intent(getContext(), SetUrlActivity.class));
                break;
            case R.id.user_sign:
                // The login check and the already-signed check both happen inside userSingIn.
                userSingIn();//用户签到
                break;
            case R.id.module_rank://积分排名
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getContext(), RankListActivity.class));
                }
                break;
            case R.id.score_mall://积分商城
                Toast.makeText(getActivity(), "正在开发中", Toast.LENGTH_SHORT).show();
                break;
            case R.id.my_active://我的活动
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getContext(), MyActiveActivity.class));
                }
                break;
            case R.id.my_task://我的任务
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getContext(), MyTaskListActivity.class));
                }
                break;
            case R.id.my_module_clue: //我的线索
                if (user.checkLogin(getActivity())) {
                    MyPublishActivity.launchClue(getActivity());
                }
                break;
            case R.id.my_module_topic: //我的话题
                if (user.checkLogin(getActivity())) {
                   MyPublishActivity.launchTopic(getActivity());
                }
                break;
            case R.id.my_module_comment://我的评论
                if (user.checkLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(),MyCommentActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_module_attention://我的关注
                if (user.checkLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(),MyConcernActivity.class);
                    startActivity(intent);
                }
                break;
            // Without an invite code the user is told to log in again, and the break leaves the
            // switch, so InviteFriendsActivity never opens without a code.
            case R.id.invite_friends:
                if (user.checkLogin(getActivity())) {
                    if (TextUtils.isEmpty(user.getInviteCode())) {
                        toastIfResumed("您暂未获取到邀请码，请重新登录！");
                        break;
                    }
                    startActivity(new Intent(getContext(), InviteFriendsActivity.class));
                }
                break;
            // Only certified users, type above zero, open UserSignInActivity; other taps get no
            // response.
            case R.id.user_sign_authentication:
                if (user.getCertifiedType() > 0) {
                    startActivity(new Intent(getActivity(), UserSignInActivity.class));
                }
                break;
        }

    }

    private void getScoreAndRank(final String departmentNo) {
        if (NetworkUtils.isNetworkAvailable(getActivity()) && user.isLogin()) {
            mRequestTime = System.currentTimeMillis();
            API.getMyRank(null, departmentNo, new SimpleResponseListener<RankResponse>() {
                @Override
                public void onSuccess(RankResponse r) {
                    if (PersonalFragment.this.isFinishing()) {
                        return;
                    }
                    if (!departmentNo.equals(mDepartmentNo)
                            || !user.isLogin()
                            || !user.getId().equals(mUserId)) {
                        return;
                    }
                    if (r.isSuccess()) {
                        Rank rank = r.response.getModule();
                        if (rank != null) {
                            mScore = rank.pointsStatistics.sumPoints;
                            mRank = rank.rankingNo;
                            mRequestTime = System.currentTimeMillis();
                            updateScoreView();
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests the user's point total when online and logged in. The rank is not touched here, so
     * mRank keeps its cached value.
     */
    private void getPoints(final String userId) {
        if (NetworkUtils.isNetworkAvailable(getActivity()) && user.isLogin()) {
            // Stamped before sending so that updateScoreView calls made while the request is
            // pending see a recent request time.
            mRequestTime = System.currentTimeMillis();
            API.getPoints(getActivity(), userId, new SimpleResponseListener<PointsResponse>() {
                @Override
                public void onSuccess(PointsResponse r) {
                    // The callback can arrive after the fragment is finishing; nothing is written
                    // then.
                    if (PersonalFragment.this.isFinishing()) {
                        return;
                    }
                    // Dropped when no one is logged in or the current user no longer matches the
                    // cached mUserId, keeping the points consistent with the cache key.
                    if (!user.isLogin() || !user.getId().equals(mUserId)) {
                        return;
                    }
                    if (r.isSuccess()) {
                        Points points = r.response.getModule();
                        if (points != null) {
                            mScore = points.points;
                            // Re-stamping just before updateScoreView means that call's refresh
                            // check sees a fresh timestamp.
                            mRequestTime = System.currentTimeMillis();
                            updateScoreView();
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks whether the user has signed for mDepartmentNo, which onResume has just set through
     * updateScoreView.
     */
    private void getSignState() {
        if (NetworkUtils.isNetworkAvailable(getActivity())&&user.isLogin()) {
            mRequestSignTime = System.currentTimeMillis();
            API.getUserSignState(null, mDepartmentNo, new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse r) {
                    if (PersonalFragment.this.isFinishing()) {
                        return;
                    }
                    if (!user.isLogin()) {
                        return;
                    }
                    if (r.isSuccess()) {
                        // A true result marks the current user as signed and false clears the
                        // mark. updateSignView then renders, and its throttle check sees the fresh
                        // mRequestSignTime.
                        boolean isSign = r.response.getModule();
                        mRequestSignTime = System.currentTimeMillis();
                        if (isSign) {
                            mSignUserId = user.getId();
                        } else {
                            mSignUserId = null;
                        }
                        updateSignView();
                    }
                }
            });
        }
    }

    /**
     * Signs in the logged-in user for mDepartmentNo unless the cache already marks them as signed;
     * an offline device only gets the network toast.
     */
    private void userSingIn() {
        if (user.checkLogin(getActivity()) && !user.getId().equals(mSignUserId)) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // The button stays disabled while the request is pending to block duplicate
                // sign-ins; both onSuccess and onError enable it again.
                mUserSign.setEnabled(false);
                API.userSignIn(null, mDepartmentNo, new SimpleResponseListener<SignPointResponse>() {
                    @Override
                    public void onSuccess(SignPointResponse r) {
                        if (PersonalFragment.this.isFinishing()) {
                            return;
                        }
                        mUserSign.setEnabled(true);
                        if (r.isSuccess()) {
                            SignPoints points = r.response.getModule();
                            // Only a positive daily award marks the user as signed and plays the
                            // labels; a success with no points leaves the state to updateSignView
                            // below.
                            if (points != null && points.dailyPoint > 0) {
                                mSignUserId = user.getId();
                                startAnimation(points.dailyPoint, points.bonusPoint);
                            }
                        } else {
                            // On a server-side failure the server's own error message is toasted,
                            // if the fragment is resumed.
                            toastIfResumed(r.getErrorMessage());
                        }
                        // Runs for success and failure alike, re-rendering the button text from
                        // mSignUserId.
                        updateSignView();
                    }

                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        mUserSign.setEnabled(true);
                        toastIfResumed(error.getErrorMsg());
                    }
                });
            } else {
                toastIfResumed(R.string.errcode_network_unavailable);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life rather than per resume, so rank events arriving
        // while paused still update the cached fields; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(EventAreaChange e) {
        // Ignored when not resumed, because onResume calls updateScoreView anyway and reads the
        // new area then.
        if (isResumed()) {
            updateScoreView();
        }
    }

    @Subscribe
    public void onEventMainThread(EventRefreshRank e) {
        // Accepted only for a logged-in user and the department currently cached; events for
        // another department or with no department are ignored. The totals replace the cache and
        // stamp mRequestTime as if a request had just succeeded.
        if (user.isLogin() && e.departmentNo != null && e.departmentNo.equals(mDepartmentNo)) {
            mScore = e.sumPoints;
            mRank = e.rankingNo;
            mRequestTime = System.currentTimeMillis();
            updateScoreView();
        }
    }
}
