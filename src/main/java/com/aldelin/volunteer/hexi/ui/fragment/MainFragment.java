/*
 * Drives the app's home screen: a header with a self-advancing banner pager, a rolling
 * announcement line, module shortcuts and three tab labels, above one list that shows whichever of
 * three lazy-loading adapters the selected tab installs. Everything loaded is scoped to
 * mDepartmentNo; refresh() reloads the current tab's first page plus the announcements and
 * banners, and is triggered on view creation, by pull-to-refresh and when refreshIfNeed sees the
 * department change. The roll-text, banner and clue callbacks drop their results if the department
 * changed while the request was in flight, and every loader reports back through loadFinish, which
 * ends the pull-to-refresh spinner. Two self-reposting Handler messages rotate the announcement
 * every 5 s and the banner every 3 s, and EventBus events update the unread badge, re-run resume
 * logic when the network returns and reload lists after a deletion.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListAdapter;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListView;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.SignActivity;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.ActiveEntity;
import com.aldelin.volunteer.hexi.api.entity.Information;
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.entity.Organization;
import com.aldelin.volunteer.hexi.api.entity.PageEntity;
import com.aldelin.volunteer.hexi.api.entity.RecommentEntity;
import com.aldelin.volunteer.hexi.api.entity.RollText;
import com.aldelin.volunteer.hexi.api.entity.Topic;
import com.aldelin.volunteer.hexi.api.entity.TopicVo;
import com.aldelin.volunteer.hexi.api.entity.WonderfulRecommend;
import com.aldelin.volunteer.hexi.api.response.ActiveEntityListResponse;
import com.aldelin.volunteer.hexi.api.response.CustomResponse;
import com.aldelin.volunteer.hexi.api.response.InformationVoListResponse;
import com.aldelin.volunteer.hexi.api.response.RollTextResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.StringResponse;
import com.aldelin.volunteer.hexi.api.response.TopicVoListResponse;
import com.aldelin.volunteer.hexi.api.response.WonderfulResponse;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.eventbus.EventMessageRead;
import com.aldelin.volunteer.hexi.eventbus.EventNetworkAvailable;
import com.aldelin.volunteer.hexi.ui.activity.BrowserActivity;
import com.aldelin.volunteer.hexi.ui.activity.ClueDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.CustomDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.MessageActivity;
import com.aldelin.volunteer.hexi.ui.activity.NoticeActivity;
import com.aldelin.volunteer.hexi.ui.activity.NoticeDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.NoticeListActivity;
import com.aldelin.volunteer.hexi.ui.activity.OperationNoticeDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.TaskDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.TopicActivity;
import com.aldelin.volunteer.hexi.ui.activity.TopicCommentActivity;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.Logger;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.util.TimerUtil;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;
import com.aldelin.volunteer.hexi.widget.BadgeView;
import com.aldelin.volunteer.hexi.widget.CycleViewPager;
import com.aldelin.volunteer.hexi.widget.CycleViewPagerAdapter;
import com.aldelin.volunteer.hexi.widget.DotView;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;
import com.aldelin.volunteer.hexi.widget.TextViewFixTouchConsume;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainFragment extends ActionBarFragment implements View.OnClickListener {
    /**
     * Message codes for mHandler; each message re-posts itself before doing its work, so once
     * onCreate sends the first one it becomes a periodic timer.
     */
    private static final int MSG_NOTICE_SWITCH = 1;
    private static final int MSG_AD_SWITCH = 2;

    /**
     * Raw pager position last reported by AdPageChangeListener; updateAdView reduces it modulo the
     * banner count, e.g. 5 with 3 banners becomes 2.
     */
    private int mCurrentAdIndex;
    private RemoteImageView mDefaultAdImage;
    private LazyLoadListAdapter<WonderfulRecommend> mAdapter;
    private PtrFrameLayout mPtrFrame;
    /**
     * Set by any successful load; refreshIfNeed uses it to decide whether to redraw when the
     * department has not changed.
     */
    private boolean mHasData;
    /**
     * Department every request is issued for; roll-text, banner and clue callbacks compare their
     * captured department with this value and discard results once it differs.
     */
    private String mDepartmentNo;
    private TextView mVerticalRollText;
    private BadgeView mBadeView;
    private DotView mAdDotView;
    private CycleViewPager mAdViewPager;
    private AdPagerAdapter mAdPagerAdapter;
    private TextView mRecommond;
    private TextView mHear;
    private TextView mTalk;
    private ArrayList<RecommentEntity> mRecommendList;
    private ArrayList<InformationVo> mClueList;
    private LazyLoadListAdapter<InformationVo> mHearAdapter;
    private LazyLoadListAdapter<TopicVo> mTalkAdapter;
    private LazyLoadListView mListView;
    /**
     * Index into mRollTextList of the announcement currently shown; scrollRollText advances it and
     * onRollTextClick reads it.
     */
    private int mCurrentRollIndex = 0;
    private ArrayList<ActiveEntity> mActiveList;
    private String mFirstImage;
    /**
     * Time of the last pager scroll-state change; scrollAdView skips auto-advance within 2000 ms
     * of it so a manual swipe is not immediately overridden.
     */
    private long mLastScrollTime;
    private ArrayList<RollText> mRollTextList;
    /**
     * Time of the last unread-count request or update, handed to TimerUtil.overRefreshTime to
     * throttle requestUnreadMsg.
     */
    private long mRequestMsgTime;
    private int mUnRead;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * both timers run their work on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Returning before the re-post is what stops each timer for good once the host is
            // finishing.
            if (isFinishing())
                return;

            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NOTICE_SWITCH:
                    // Re-posting happens before the work, so ticks keep coming while the fragment
                    // is paused even though scrollRollText then does nothing.
                    mHandler.sendEmptyMessageDelayed(MSG_NOTICE_SWITCH, 5000);
                    scrollRollText();
                    break;
                case MSG_AD_SWITCH:
                    // Banners advance every 3 s, faster than the 5 s announcement cycle.
                    mHandler.sendEmptyMessageDelayed(MSG_AD_SWITCH, 3 * 1000);
                    scrollAdView();
                    break;
            }
        }
    };


    /**
     * Which tab's adapter is in the list; refresh compares it with the same literal labels that
     * onClick and updateAll assign, so the spelling must stay identical in all places.
     */
    private String adapterType = "精彩推荐";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both timers get their first tick 5 s after creation; later intervals come from
        // handleMessage.
        mHandler.sendEmptyMessageDelayed(MSG_NOTICE_SWITCH, 5000);
        mHandler.sendEmptyMessageDelayed(MSG_AD_SWITCH, 5000);
        // Registered for the whole fragment lifetime, paired with the unregister in onDestroy, so
        // events also arrive while the fragment is paused.
        EventBus.getDefault().register(this);
        // Created before the view exists because AdPagerAdapter.bindView and loadActive use this
        // list without a null check.
        mActiveList = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        Log.e("ddd", "onCreateView");
        // Must run before the next line: initActionBar passes a fixed city and area to
        // App.changeDepartment, and the department number is then read back from the application.
        initActionBar();

        mDepartmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;

        mPtrFrame = (PtrClassicFrameLayout) root.findViewById(R.id.ptr_frame);

        mListView = (LazyLoadListView) root.findViewById(R.id.ptr_list_view);
        // The header is added before setAdapter, which older ListView versions require, and it
        // stays in place when tabs swap adapters later.
        mListView.addHeaderView(createHeader(inflater));
        mAdapter = new WonderfulRecommendAdapter(getActivity(), mListView);
        // All three tab adapters use a page size of 10.
        mAdapter.setPageSize(10);
        // The adapter requests numbered pages as the user scrolls; loadRecommend answers by
        // calling setTotal and fillLazyData on mAdapter.
        mAdapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
            @Override
            public void onLazy(int page, int pageSize) {
                loadRecommend(mDepartmentNo, page, pageSize);
            }
        });
        mListView.setAdapter(mAdapter);

        // Runs before the pull handler is installed; adapterType still names the recommend tab
        // here, so only mAdapter is touched while the other adapters are null.
        refresh();
        // Keeps a horizontal swipe on the banner pager from starting a pull-to-refresh.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        return root;
    }

    /**
     * Builds the list header and wires every clickable part to this fragment's onClick; it also
     * assigns the pager, dot, default-image and tab fields that the rest of the class relies on.
     */
    private View createHeader(LayoutInflater inflater) {
        View header = inflater.inflate(R.layout.layout_header_main, null);
        mAdViewPager = (CycleViewPager) header.findViewById(R.id.viewpager);
        mAdDotView = (DotView) header.findViewById(R.id.dots);
        mDefaultAdImage = (RemoteImageView) header.findViewById(R.id.default_ad_img);
        // The same drawable serves as placeholder and error image, so a failed banner load looks
        // the same as no banner.
        mDefaultAdImage.setDefaultImageResource(R.drawable.custom_home_pic_hx);
        mDefaultAdImage.setErrorImageResource(R.drawable.custom_home_pic_hx);
        mAdPagerAdapter = new AdPagerAdapter();
        mAdViewPager.setAdapter(mAdPagerAdapter);
        // The listener keeps mCurrentAdIndex, the dot indicator and mLastScrollTime in step with
        // the pager.
        mAdViewPager.setOnPageChangeListener(new AdPageChangeListener());
        mDefaultAdImage.setOnClickListener(this);
        mVerticalRollText = (TextView) header.findViewById(R.id.vertical_roll_text);
        mVerticalRollText.setOnClickListener(this);

        header.findViewById(R.id.module_topic).setOnClickListener(this);
        header.findViewById(R.id.module_my_clue).setOnClickListener(this);
        header.findViewById(R.id.module_propaganda).setOnClickListener(this);
        header.findViewById(R.id.module_sign).setOnClickListener(this);

        header.findViewById(R.id.module_story).setOnClickListener(this);
        header.findViewById(R.id.module_active).setOnClickListener(this);

        // Kept as fields so onClick can recolour the tabs: the selected one blue, the other two
        // with the third text colour.
        mRecommond = (TextView)header.findViewById(R.id.recommend);
        mHear = (TextView)header.findViewById(R.id.hear);
        mTalk = (TextView)header.findViewById(R.id.talk);
        header.findViewById(R.id.recommend).setOnClickListener(this);
        header.findViewById(R.id.hear).setOnClickListener(this);
        header.findViewById(R.id.talk).setOnClickListener(this);

        return header;
    }

    /**
     * Opens the detail screen of the announcement currently displayed through startDetail; an
     * empty list, a missing view or an index outside the list (the list can shrink after a reload)
     * makes it return without action.
     */
    private void onRollTextClick() {
        if (CollectionUtils.isEmpty(mRollTextList)) {
            return;
        }

        if (mVerticalRollText == null)
            return;

        if (mCurrentRollIndex >= mRollTextList.size() || mCurrentRollIndex < 0)
            return;

        RollText rText = mRollTextList.get(mCurrentRollIndex);
        if (rText != null) {
            startDetail(rText.jumpType, rText.jumpId);
        }
    }

    /**
     * Advances the rolling announcement by one with wrap-around, e.g. with 3 entries the index
     * goes 0, 1, 2, 0; while not resumed it changes nothing, so the index holds until the next
     * tick after resume.
     */
    private void scrollRollText() {
        if (!isResumed())
            return;

        // An empty or null list shows a fixed string resource instead of an announcement.
        if (CollectionUtils.isEmpty(mRollTextList)) {
            mVerticalRollText.setText(R.string.the_latest_announcement);
            return;
        }

        // An index outside the current list, which happens after a reload returns fewer entries,
        // restarts at the first entry instead of wrapping.
        if (mCurrentRollIndex >= mRollTextList.size() || mCurrentRollIndex < 0) {
            mCurrentRollIndex = 0;
        } else {
            mCurrentRollIndex = (mCurrentRollIndex + 1) % mRollTextList.size();
        }

        RollText rText = mRollTextList.get(mCurrentRollIndex);
        if (rText != null) {
            mVerticalRollText.setText(rText.contentText);
        }
    }

    /**
     * Appends three local banner drawables, each with jumpType 3, to mActiveList; it does not
     * clear first, so each call adds three more entries.
     */
    private void initPager(){
        if(mActiveList ==null){
            mActiveList=new ArrayList<>();
        }
        ActiveEntity entity=new ActiveEntity();
        entity.jumpType=3;
        entity.resId= R.drawable.banner_1;
        mActiveList.add(entity);
        ActiveEntity entity1=new ActiveEntity();
        entity1.jumpType=3;
        entity1.resId= R.drawable.banner_2;
        mActiveList.add(entity1);
        ActiveEntity entity2=new ActiveEntity();
        entity2.jumpType=3;
        entity2.resId= R.drawable.banner_3;
        mActiveList.add(entity2);

    }
    /**
     * Sets up the action bar: a left button whose click does nothing, the fixed city and area
     * pushed to the application, a hidden left icon with width-capped text, and a message button
     * with an unread badge.
     */
    private void initActionBar() {
        mActionBarHost.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        Organization city = new Organization();
        city.id=2;
        city.orgName="天津市";
        city.departmentNo="1200";

        Organization area = new Organization();
        area.id=984;
        area.orgName="河西区";
        area.departmentNo="120103";
        App.getApplication().changeDepartment(city, area);


        mActionBarHost.getLeftBtn().findViewById(R.id.left_icon).setVisibility(View.GONE);
        TextView leftText = (TextView) mActionBarHost.getLeftBtn().findViewById(R.id.left_text);
        leftText.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.w500));
        ActionBarHost.RightButton rightButton = new ActionBarHost.RightButton(null, R.drawable.message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message screen opens only when user.checkLogin returns true.
                if (user.checkLogin(getActivity())) {
                    Intent i = new Intent(getActivity(), MessageActivity.class);
                    startActivity(i);
                }
            }
        });
        // The badge wraps the view returned by addRightButton, so the unread count is drawn on the
        // message button.
        mBadeView = new BadgeView(getActivity(), mActionBarHost.addRightButton(rightButton));
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e("mainFragment", "onResume: ");
        doOnResume();
    }

    /**
     * Shared by onResume and the network-available event: sets the area title, lets refreshIfNeed
     * react to a department change, redraws the badge and requests the unread count if the
     * throttle allows.
     */
    private void doOnResume() {

        String leftText = App.getApplication().getAreaSpecialEntity().orgName;
        // Title choice: the area name if non-empty, else the user's organisation name, else the
        // unknown string; an empty area name with a null or empty user name reaches the first
        // branch, so the null check in the second branch only ever sees a non-empty name.
        if (TextUtils.isEmpty(leftText) && TextUtils.isEmpty(user.getOrgName())) {
            mActionBarHost.setLeftText(getString(R.string.unknow));
        } else if (TextUtils.isEmpty(leftText) && user.getOrgName() != null) {
            mActionBarHost.setLeftText(user.getOrgName());
        } else {
            mActionBarHost.setLeftText(leftText);
        }

        refreshIfNeed();

        updateBadeView();
        // false leaves the request subject to the TimerUtil interval check.
        requestUnreadMsg(false);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_main;
    }

    /**
     * Tab taps build or reuse an adapter, recolour the tabs, install the adapter on the list,
     * record adapterType and load page one; the other cases open screens or show toasts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hear:
                mRecommond.setTextColor(getResources().getColor(R.color.text_color_third));
                mHear.setTextColor(getResources().getColor(R.color.text_main_blue));
                mTalk.setTextColor(getResources().getColor(R.color.text_color_third));
                // A new adapter is built on each tap, so the list restarts from page one and
                // earlier pages are dropped.
                mHearAdapter = new HearAdapter(getActivity(), mListView);
                mHearAdapter.setPageSize(10);
                mHearAdapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
                    @Override
                    public void onLazy(int page, int pageSize) {
                        loadHearList(mDepartmentNo, page, pageSize);
                    }
                });
                mListView.setAdapter(mHearAdapter);
                adapterType = "精彩见闻";
                // resetAndLoad is what triggers the first onLazy call, which in turn calls
                // loadHearList.
                mHearAdapter.resetAndLoad();
                break;
            case R.id.talk:
                mRecommond.setTextColor(getResources().getColor(R.color.text_color_third));
                mHear.setTextColor(getResources().getColor(R.color.text_color_third));
                mTalk.setTextColor(getResources().getColor(R.color.text_main_blue));
                mTalkAdapter = new TalkAdapter(getActivity(), mListView);
                mTalkAdapter.setPageSize(10);
                mTalkAdapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
                    @Override
                    public void onLazy(int page, int pageSize) {
                        loadTalkList(mDepartmentNo, page, pageSize);
                    }
                });
                mListView.setAdapter(mTalkAdapter);
                adapterType = "精彩说说";
                mTalkAdapter.resetAndLoad();
                break;
            case R.id.vertical_roll_text:
                // Tapping the rolling announcement opens the full notice list, not the single
                // announcement shown.
                startActivity(new Intent(getActivity(), NoticeActivity.class));
                break;
            case R.id.module_my_clue:
                // 首页的见闻
                Intent intentClue = new Intent(getActivity(), TopicActivity.class);
                // TopicActivity is shared by the three module buttons below; the title extra is
                // the only value this code passes to tell them apart.
                intentClue.putExtra("title", "见闻");
                startActivity(intentClue);
                break;
            case R.id.module_topic:
                // 首页的说说
                Intent intent = new Intent(getActivity(), TopicActivity.class);
                intent.putExtra("title", "说说");
                startActivity(intent);
                break;
            case R.id.module_story:
                // 首页的爆料
                Intent intentStory = new Intent(getActivity(), TopicActivity.class);
                intentStory.putExtra("title", "爆料");
                startActivity(intentStory);
                break;
            case R.id.module_propaganda:
                // 首页的广而告之列表
                startActivity(new Intent(getContext(), NoticeListActivity.class));
                break;
            case R.id.module_active:
              // This module only shows a toast.
              toastIfResumed("该功能暂未开放！");
                break;
            case R.id.module_sign:
                    // 首页-签到
                    if (user.checkLogin(getActivity())) {
                        // After a successful login check, a sign range of 0 shows a toast; any
                        // other value opens SignActivity.
                        if(user.getIsSignRange()==0){
                            toastIfResumed("请先绑定签到范围再进行签到");
                        }else {
                            startActivity(new Intent(getContext(), SignActivity.class));
                        }
                    }
                break;
            case R.id.recommend:
                mRecommond.setTextColor(getResources().getColor(R.color.text_main_blue));
                mHear.setTextColor(getResources().getColor(R.color.text_color_third));
                mTalk.setTextColor(getResources().getColor(R.color.text_color_third));
                // The recommend tab reuses the mAdapter built in onCreateView and re-registers the
                // same loadRecommend listener before reloading from page one.
                mAdapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
                    @Override
                    public void onLazy(int page, int pageSize) {
                        loadRecommend(mDepartmentNo, page, pageSize);
                    }
                });
                mListView.setAdapter(mAdapter);
                adapterType = "精彩推荐";
                mAdapter.resetAndLoad();
                break;
        }
    }

    /**
     * Called each banner tick: moves one page forward only while resumed and only if more than
     * 2000 ms passed since the last scroll-state change, e.g. a drag at t skips a tick at t+1500
     * and advances at t+4500.
     */
    private void scrollAdView() {
        if (!isResumed())
            return;

        long current = System.currentTimeMillis();
        if (current - mLastScrollTime > 2000) {
            // Adding 1 without bounds relies on CycleViewPager's cyclic positions; the adapter
            // maps any position back with getRealPosition.
            mAdViewPager.setCurrentItem(mAdViewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Four cases on the application's department: null while the user has one adopts the user's
     * and refreshes; null or empty otherwise clears everything and shows empty content; a changed
     * value clears and reloads; an unchanged value only redraws when data exists or a refresh is
     * running.
     */
    private void refreshIfNeed() {
        String departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        if (departmentNo == null && user.getDepartmentNo() != null) {
            mDepartmentNo = user.getDepartmentNo();
            refresh();
        } else if (TextUtils.isEmpty(departmentNo)) {
            // Storing the empty value makes any later refresh stop at its emptiness check with the
            // unknown-area toast.
            mDepartmentNo = departmentNo;
            mHasData = false;
            resetAll();
            updateAll();
            loadFinish(null);
        } else if (!departmentNo.equals(mDepartmentNo)) {
            mDepartmentNo = departmentNo;
            mHasData = false;
            resetAll();
            // Ends a spinner left from the old department before loading the new one; late
            // roll-text, banner and clue responses for the old department are then dropped by
            // their department check.
            loadFinish(null);
            refresh();
        } else {
            // With neither data nor a refresh in progress nothing is redrawn, since the request
            // started in onCreateView has not answered yet.
            if (mPtrFrame.isRefreshing() || mHasData)
                updateAll();
        }
    }

    /**
     * Redraws banners, advances the announcement and, when resumed, puts the recommend tab back in
     * the list and reloads its first page, so a resume that reaches here always returns to the
     * recommend tab.
     */
    private void updateAll() {
        updateAdView();
        scrollRollText();
        if (isResumed()) {
            mAdapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
                @Override
                public void onLazy(int page, int pageSize) {
                    loadRecommend(mDepartmentNo, page, pageSize);
                }
            });
            mListView.setAdapter(mAdapter);
            adapterType = "精彩推荐";
            mAdapter.resetAndLoad();
        }
    }

    /**
     * Clears the cached lists in place; the null checks are needed because mRollTextList and
     * mClueList are only created inside load callbacks.
     */
    private void resetAll() {
        if (mRollTextList != null)
            mRollTextList.clear();
        if (mActiveList != null)
            mActiveList.clear();
        if (mRecommendList != null) {
            mRecommendList.clear();
        }
        if (mClueList != null) {
            mClueList.clear();
        }
    }

    /**
     * Needs a department and a network connection; when either is missing it stops the spinner and
     * toasts, otherwise it reloads the current tab's first page plus the announcements and
     * banners.
     */
    private void refresh() {

        if (TextUtils.isEmpty(mDepartmentNo)) {
            // refreshComplete runs before the toast so the spinner stops even when the fragment is
            // not resumed and no toast appears.
            mPtrFrame.refreshComplete();
            toastIfResumed(R.string.unknown_area);
        } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            mPtrFrame.refreshComplete();
            toastIfResumed(R.string.errcode_network_unavailable);
        } else {
            // mHearAdapter and mTalkAdapter are assigned in onClick before adapterType takes their
            // label, so the adapter picked here has been created.
            if ("精彩推荐".equals(adapterType)){
                mAdapter.resetAndLoad();
            }else if ("精彩见闻".equals(adapterType)) {
                mHearAdapter.resetAndLoad();
            } else if ("精彩说说".equals(adapterType)) {
                mTalkAdapter.resetAndLoad();
            }

            loadRollText(mDepartmentNo);
            loadActive(mDepartmentNo);
        }
    }

    /**
     * Fetches the shared clue list for a department, replaces mClueList with its rows and reloads
     * the recommend list when resumed; the delete event handler calls it.
     */
    private void loadClueList(final String departmentNo) {
        API.getShareClueList(null, departmentNo, new SimpleResponseListener<InformationVoListResponse>() {
            @Override
            public void onSuccess(InformationVoListResponse response) {
                // The captured departmentNo lets a response that arrives after a department switch
                // be dropped, without even calling loadFinish.
                if (isFinishing() || !departmentNo.equals(mDepartmentNo))
                    return;

                if (response.isSuccess()) {
                    mHasData = true;

                    if (mClueList == null) {
                        mClueList = new ArrayList<>();
                    }
                    // Cleared and refilled rather than replaced, so the list object stays the
                    // same; a null page or null rows leaves it empty.
                    mClueList.clear();
                    PageEntity<InformationVo> pageEntity = response.response.getModule();
                    if (pageEntity != null && pageEntity.rows != null)
                        mClueList.addAll(pageEntity.rows);

                    if (isResumed()) {
                        mAdapter.resetAndLoad();
                    }
                } else {
                    toastIfResumed(response.getErrorMessage());
                }
                // The response's error message is passed whatever the outcome; loadFinish toasts
                // it only when it is non-empty and a refresh is in progress.
                loadFinish(response.getErrorMessage());
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                loadFinish(error.getErrorMsg());
            }
        });
    }

    /**
     * Fetches the rolling announcements for a department and replaces mRollTextList;
     * scrollRollText is called straight away so an entry shows without waiting for the next 5 s
     * tick.
     */
    private void loadRollText(final String departmentNo) {
        API.getRollInformationList(null, departmentNo, new SimpleResponseListener<RollTextResponse>() {
            @Override
            public void onSuccess(RollTextResponse response) {
                if (isFinishing() || !departmentNo.equals(mDepartmentNo))
                    return;

                if (response.isSuccess()) {
                    mHasData = true;

                    if (mRollTextList == null) {
                        mRollTextList = new ArrayList<>();
                    }
                    mRollTextList.clear();

                    ArrayList<RollText> rtList = response.response.getModule();
                    if (rtList != null)
                        mRollTextList.addAll(rtList);

                    scrollRollText();
                }
                // A failed response shows no toast here; only loadFinish can report it, and only
                // while a refresh is running.
                loadFinish(response.getErrorMessage());
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                loadFinish(error.getErrorMsg());
            }
        });
    }

    /**
     * Loads one recommend page into mAdapter; unlike the header loads there is no department
     * check, so a late page is added whatever department is current.
     */
    private void loadRecommend(String departmentNo, final int page, int pageSize) {
        API.getRecommendList(null, departmentNo,page,pageSize, new SimpleResponseListener<WonderfulResponse>() {
            @Override
            public void onSuccess(WonderfulResponse response) {
                if (response.isSuccess()) {
                    mHasData = true;
                    // The total lets the lazy adapter decide whether further pages exist after
                    // this one.
                    mAdapter.setTotal(response.response.getModule().total);
                    mAdapter.fillLazyData(response.response.getModule().rows);
                    loadFinish(null);
                } else {
                    toastIfResumed(response.getErrorMessage());
                    loadFinish(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                loadFinish(error.getErrorMsg());
                // onLazyDataError tells the adapter that the requested page failed.
                mAdapter.onLazyDataError();
            }
        });
    }

    /**
     * Same page flow as loadRecommend, but for the hear tab and mHearAdapter.
     */
    private void loadHearList(String departmentNo, final int page, int pageSize) {
        API.getHearList(null, departmentNo,page,pageSize, new SimpleResponseListener<InformationVoListResponse>() {
            @Override
            public void onSuccess(InformationVoListResponse response) {
                if (response.isSuccess()) {
                    mHasData = true;
                    mHearAdapter.setTotal(response.response.getModule().total);
                    mHearAdapter.fillLazyData(response.response.getModule().rows);
                    loadFinish(null);
                } else {
                    toastIfResumed(response.getErrorMessage());
                    loadFinish(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                loadFinish(error.getErrorMsg());
                mHearAdapter.onLazyDataError();
            }
        });
    }

    /**
     * Same page flow as loadRecommend, but for the talk tab and mTalkAdapter.
     */
    private void loadTalkList(String departmentNo, final int page, int pageSize) {
        API.getTalkList(null, departmentNo,page,pageSize, new SimpleResponseListener<TopicVoListResponse>() {
            @Override
            public void onSuccess(TopicVoListResponse response) {
                if (response.isSuccess()) {
                    mHasData = true;
                    mTalkAdapter.setTotal(response.response.getModule().total);
                    mTalkAdapter.fillLazyData(response.response.getModule().rows);
                    loadFinish(null);
                } else {
                    toastIfResumed(response.getErrorMessage());
                    loadFinish(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                loadFinish(error.getErrorMsg());
                mTalkAdapter.onLazyDataError();
            }
        });
    }

    /**
     * Fetches the banner list for a department; the list is cleared before refilling, so an empty
     * or null module leaves no banners and updateAdView switches to the default image.
     */
    private void loadActive(final String departmentNo) {
        API.getEventConfig(null, departmentNo, new SimpleResponseListener<ActiveEntityListResponse>() {
            @Override
            public void onSuccess(ActiveEntityListResponse response) {
                if (isFinishing() || !departmentNo.equals(mDepartmentNo))
                    return;

                if (response.isSuccess()) {
                    mHasData = true;
                    ArrayList<ActiveEntity> list = response.response.getModule();
                    mActiveList.clear();
                    if (!CollectionUtils.isEmpty(list)) {
                        mActiveList.addAll(list);
                    }
                    updateAdView();
                }

                loadFinish(response.getErrorMessage());
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                loadFinish(error.getErrorMsg());
            }
        });
    }

    /**
     * Several loads run in parallel and each calls this; the first to finish during a pull refresh
     * stops the spinner, later ones find no refresh running and do nothing, so background load
     * errors outside a refresh are not shown.
     */
    private void loadFinish(String errorMsg) {
        // A null mPtrFrame means the view has not been created, so there is no spinner to stop.
        if (isFinishing() || mPtrFrame == null)
            return;

        if (mPtrFrame.isRefreshing()) {
            mPtrFrame.refreshComplete();
            if (!TextUtils.isEmpty(errorMsg)) {
                toastIfResumed(errorMsg);
            }
        }
    }

    /**
     * Sends an ad click to the server and ignores the response; ids of 0 or below, or no network,
     * skip the call.
     */
    private void postAdClick(long id) {
        if (id > 0 && NetworkUtils.isNetworkAvailable(getActivity())) {
            API.postAdClick(null, id, new SimpleResponseListener<StringResponse>() {
                @Override
                public void onSuccess(StringResponse response) {
                }
            });
        }
    }

    /**
     * notifyDataSetChanged runs first so the pager rebuilds its pages from mActiveList; the
     * default image, dots and current page are only adjusted while resumed.
     */
    private void updateAdView() {
        mAdPagerAdapter.notifyDataSetChanged();
        if (isResumed()) {
            mFirstImage = App.getApplication().getAreaSpecialEntity().homePageImg;
            if (CollectionUtils.isEmpty(mActiveList)) {
                mDefaultAdImage.setVisibility(View.VISIBLE);
                mAdDotView.setVisibility(View.GONE);

                // Both branches set the same local drawable, so homePageImg does not affect what
                // is shown.
                if (TextUtils.isEmpty(mFirstImage)) {
                    mDefaultAdImage.setImageResource(R.drawable.custom_home_pic_hx);
                } else {
                    mDefaultAdImage.setImageResource(R.drawable.custom_home_pic_hx);
                }
            } else {
                mDefaultAdImage.setVisibility(View.GONE);
                mAdDotView.setVisibility(View.VISIBLE);
                mAdDotView.setTotal(mAdPagerAdapter.getRealCount());
                // getRealCount returns at least 1, so this modulo never divides by zero.
                mCurrentAdIndex = mCurrentAdIndex % mAdPagerAdapter.getRealCount();
                mAdViewPager.setCurrentItem(mCurrentAdIndex);
            }
        }
    }

    /**
     * A non-negative unread value replaces the count and restarts the request throttle; a negative
     * value with a message id above 0 counts one message as read, e.g. 3 becomes 2; the badge is
     * redrawn in every case.
     */
    @Subscribe
    public void onEventMainThread(EventMessageRead event) {
        if (event.unread >= 0) {
            mRequestMsgTime = System.currentTimeMillis();
            mUnRead = event.unread;
        } else if (event.msgId > 0) {
            --mUnRead;
        }
        updateBadeView();
    }

    /**
     * When the network returns, the resume logic is re-run, but only if the fragment is resumed.
     */
    @Subscribe
    public void onEventMainThread(EventNetworkAvailable event) {
        if (isResumed()) {
            doOnResume();
        }
    }

    /**
     * The badge shows only for a logged-in user with a positive count: 42 shows "42", 150 shows
     * "99+", 1500 shows "1k+"; otherwise the count is set to 0 and the badge hidden.
     */
    private void updateBadeView() {
        if (mBadeView != null) {
            if (user.isLogin() && mUnRead > 0) {
                if (mUnRead > 99 && mUnRead <= 999) {
                    mBadeView.setText("99+");
                } else if (mUnRead > 1000) {
                    mBadeView.setText("1k+");
                } else {
                    mBadeView.setText(String.valueOf(mUnRead));
                }
                mBadeView.show();
            } else {
                mUnRead = 0;
                mBadeView.hide();
            }
        }
    }

    /**
     * Maps an announcement's numeric jump type to a detail screen: types 0 and 5 require login, 1,
     * 4 and 99 open directly, and any other value does nothing.
     */
    private void startDetail(int infoType, long id) {
        switch (infoType) {
            case 0:
                if (user.checkLogin(getActivity())) {
                    ClueDetailActivity.launch(getActivity(), null, String.valueOf(id), false, false, 0, 0, null);
                }
                break;
            case 1:
                OperationNoticeDetailActivity.launch(getActivity(), id);
                break;
            case 4:
                NoticeDetailActivity.launch(getActivity(), 4, id);
                break;
            case 5:
                if (user.checkLogin(getActivity())) {
                    TopicCommentActivity.start(getActivity(), null, id, false, 0, 0, null);
                }
                break;
            case 99:
                NoticeDetailActivity.launch(getActivity(), 99, id);
                break;
            default:
                break;
        }
    }

    /**
     * Routes a recommend item by its belong label; each login-gated branch launches its screen and
     * then calls wonderfulClick with the item's own id, while the activity label only toasts.
     */
    private void startToDetail(String infoType, long id, WonderfulRecommend wonderful) {
        switch (infoType) {
            case "见闻":
                if (user.checkLogin(getActivity())) {
                    ClueDetailActivity.launch(getActivity(), null, String.valueOf(id), false, false, 0, 0, "wonderful");
                    wonderfulClick(wonderful.id);
                }
                break;
            case "说说":
                if (user.checkLogin(getActivity())) {
                    TopicCommentActivity.start(getActivity(), null, id, false, 0, 0, "wonderful");
                    wonderfulClick(wonderful.id);
                }
                break;
            case "活动":
                Toast.makeText(getActivity(), "正在开发中",Toast.LENGTH_SHORT).show();
                break;
            case "外部链接":
                if (user.checkLogin(getActivity())) {
                // For an external link, the item's contentText is passed to the browser as the
                // address.
                BrowserActivity.launch(getActivity(), wonderful.title,wonderful.contentText);
                wonderfulClick(wonderful.id);
                }
                break;
            case "自定义内容":
                if (user.checkLogin(getActivity())) {
                    // Custom content is opened by the recommend item's id, not by its
                    // informationId.
                    CustomDetailActivity.launch(getActivity(), wonderful.id);
                    wonderfulClick(wonderful.id);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Calls API.getCustom with a recommend item's id; success is ignored and an error is toasted
     * only if resumed.
     */
    private void wonderfulClick(long id) {
        API.getCustom(null, id, new SimpleResponseListener<CustomResponse>() {
            @Override
            public void onSuccess(CustomResponse response) {

            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
            }
        });
    }

    /**
     * Requests the unread count when forced or when the TimerUtil interval has passed, and only
     * with network and a logged-in user; the time is stamped before the call so quick repeated
     * resumes do not send duplicate requests.
     */
    private void requestUnreadMsg(boolean forced) {
        if ((forced || TimerUtil.overRefreshTime(mRequestMsgTime)) && NetworkUtils.isNetworkAvailable(getActivity())
                && user.isLogin()) {
            mRequestMsgTime = System.currentTimeMillis();
            App.getApplication().getUnReadMessage();
        }
    }

    /**
     * Tracks the banner pager: a selected page updates the stored index and the dots, and any
     * scroll-state change restarts the auto-advance delay.
     */
    private class AdPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The raw cyclic position is stored, not the real one; updateAdView reduces it modulo
            // the count later.
            mCurrentAdIndex = position;
            mAdDotView.setIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Any state change, whether dragging, settling or idle, restarts the 2000 ms quiet
            // period checked by scrollAdView.
            mLastScrollTime = System.currentTimeMillis();
        }
    }

    /**
     * Banner pages for the cyclic pager: mActiveList supplies the images, an empty list yields one
     * placeholder page, and each page view carries its real index for the click handler.
     */
    private class AdPagerAdapter extends CycleViewPagerAdapter implements View.OnClickListener {
        @Override
        public void bindView(View view, int position) {
            RemoteImageView imageView = (RemoteImageView) view;
            if (mActiveList.size()==0||mActiveList==null){
                imageView.setImageResource(R.drawable.banner_3);
            }else {
                // Banner URLs from the server pass through API.getRealUrl before loading.
                imageView.setImageUri(API.getRealUrl(mActiveList.get(getRealPosition(position)).androidImgUrl));
            }
            // Storing the real index makes onClick independent of the cyclic position; the
            // placeholder page gets index 0 with an empty list, which onClick's range check
            // rejects.
            view.setTag(R.id.index, getRealPosition(position));
            view.setOnClickListener(this);
        }

        @Override
        public View createView() {
            RemoteImageView mAdImageView = new RemoteImageView(getActivity());
            mAdImageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            mAdImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return mAdImageView;
        }

        @Override
        public int getRealPosition(int position) {
            // Maps a cyclic position to a banner index, e.g. position 7 with 3 banners gives 1.
            return position % getRealCount();
        }

        @Override
        public int getRealCount() {
            // Never below 1, so an empty list still produces one placeholder page and the modulo
            // in getRealPosition stays valid.
            return CollectionUtils.isEmpty(mActiveList) ? 1 : mActiveList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so a new banner list is redrawn.
            return POSITION_NONE;
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.index);
            // the placeholder banner shown for an empty list has no entity behind it
            if (position >= 0 && position < mActiveList.size()) {
                ActiveEntity active = mActiveList.get(position);
                // The linkType label picks the target screen and linkUrl carries its id or
                // address; for this type linkUrl must hold a decimal number or Long.parseLong
                // throws, and an unmatched linkType does nothing.
                if ("说说".equals(active.linkType)) {
                    TopicCommentActivity.start(getActivity(), null, Long.parseLong(active.linkUrl), false, 0, 0, null);
                } else if ("见闻".equals(active.linkType)) {
                    ClueDetailActivity.launch(getActivity(), null, active.linkUrl, false, false, 0, 0, null);
                } else if ("任务".equals(active.linkType)) {
                    TaskDetailActivity.launch(getActivity(),active.linkUrl,"main");
                } else if ("链接".equals(active.linkType)){
                    BrowserActivity.launch(getActivity(), active.title, active.linkUrl);
                }
            }
        }
    }

    // 精彩推荐
    static class RecommendHolder {
        View listitem;
        View top;
        View bottom;
        TextView topTitle;
        View user;
        RemoteImageView userHead;
        View authentication;
        TextView userNick;
        TextView publicTime;
        TextView title;
        TextView clueStatus;
        TextViewFixTouchConsume content;
        ViewGroup imageLayout;
        RemoteImageView[] images;
        TextView commentCount;
        TextView praiseCount;


        /**
         * Looks up each child view once and stores the holder as the view's tag so recycled rows
         * skip the lookups; the images array is sized from image_layout's children, each of which
         * is cast to RemoteImageView.
         */
        public static RecommendHolder findAndCacheHolder(View view) {
            RecommendHolder holder = new RecommendHolder();
            holder.listitem = view.findViewById(R.id.listitem);
            holder.top = view.findViewById(R.id.listitem_top);
            holder.bottom = view.findViewById(R.id.listitem_bottom);
            holder.topTitle = (TextView) view.findViewById(R.id.listitem_top_title);

            holder.user = view.findViewById(R.id.user_layout);
            holder.userHead = (RemoteImageView) view.findViewById(R.id.user_head);
            holder.authentication = view.findViewById(R.id.user_authentication);
            holder.userNick = (TextView) view.findViewById(R.id.nick);
            holder.publicTime = (TextView) view.findViewById(R.id.publish_time);
            holder.clueStatus = (TextView) view.findViewById(R.id.status);

            holder.title = (TextView) view.findViewById(R.id.title);
            holder.content = (TextViewFixTouchConsume) view.findViewById(R.id.content);
            holder.imageLayout = (ViewGroup) view.findViewById(R.id.image_layout);
            holder.commentCount = (TextView) view.findViewById(R.id.comment_num);
            holder.praiseCount = (TextView) view.findViewById(R.id.praise_num);


            holder.images = new RemoteImageView[holder.imageLayout.getChildCount()];
            for (int i = 0; i < holder.images.length; i++) {
                holder.images[i] = (RemoteImageView) holder.imageLayout.getChildAt(i);
            }

            view.setTag(holder);
            return holder;
        }
    }

    // 新的精彩推荐
    static class RecommendHolderNew {
        View listitem;
        RemoteImageView attachFile;
        View authentication;
        TextView title;
        TextView userNick;
        TextView publicTime;
        RemoteImageView userHead;

        /**
         * Same caching scheme as RecommendHolder, for a row layout with an attachment image,
         * title, time and author views.
         */
        public static RecommendHolderNew findAndCacheHolder(View view) {
            RecommendHolderNew holder = new RecommendHolderNew();
            holder.listitem = view.findViewById(R.id.listitem);
            holder.attachFile = (RemoteImageView) view.findViewById(R.id.iv_attachFile);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.publicTime = (TextView) view.findViewById(R.id.tv_time);
            holder.userHead = (RemoteImageView) view.findViewById(R.id.user_head);
            holder.authentication = view.findViewById(R.id.user_authentication);
            holder.userNick = (TextView) view.findViewById(R.id.nick);

            view.setTag(holder);
            return holder;
        }
    }

    // 精彩推荐
    private class WonderfulRecommendAdapter extends LazyLoadListAdapter<WonderfulRecommend> implements View.OnClickListener {

        public WonderfulRecommendAdapter(Context context, LazyLoadListView lazyListView) {
            super(context, lazyListView);
        }

        /**
         * Reads the count of the outer mAdapter field, which is this same instance when it is
         * installed as the recommend adapter.
         */
        private int getRecommendCount() {
            return mAdapter.getCount();
        }

        @Override
        public long getItemId(int position) {
            // Every row returns id 0, so row ids carry no identity.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its holder in the tag; a new row is inflated and gets one
            // through findAndCacheHolder.
            WoderfulHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_wonderful, null);
                holder = WoderfulHolder.findAndCacheHolder(convertView);
            } else {
                holder = (WoderfulHolder) convertView.getTag();
            }

            WonderfulRecommend wonderful = mAdapter.getItem(position);
            String url = wonderful.pictureUrl;
            // The picture is shown only for a non-null, non-empty URL; otherwise it is hidden so a
            // recycled row does not keep an old image.
            if ((url != null) && (!"".equals(url))) {
                holder.attachFile.setVisibility(View.VISIBLE);
                holder.attachFile.setImageUri(url);
            } else {
                holder.attachFile.setVisibility(View.GONE);
            }

            // Two belong labels each pick a tag drawable; any other label hides the tag, which
            // also clears one left on a recycled row.
            if ("见闻".equals(wonderful.belong)) {
                holder.messageType.setVisibility(View.VISIBLE);
                holder.messageType.setImageResource(R.drawable.hear_tag);
            } else if ("说说".equals(wonderful.belong)) {
                holder.messageType.setVisibility(View.VISIBLE);
                holder.messageType.setImageResource(R.drawable.talk_tag);
            } else {
                holder.messageType.setVisibility(View.GONE);
            }

            holder.title.setText(wonderful.title);
            holder.publicTime.setText(ServerTimeUtils.TimeToDisplay(wonderful.createDate));

            // The position travels in the view tag so this adapter can act as one click listener
            // for every row.
            holder.listitem.setTag(R.id.position, position);
            holder.listitem.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The position is checked against the current count because the list can be reset
            // between binding and the click.
            int position = (int) v.getTag(R.id.position);
            if (position < getRecommendCount()) {
                WonderfulRecommend wonderful = mAdapter.getItem(position);
                startToDetail(wonderful.belong, wonderful.informationId, wonderful);
            }
        }
    }

    // 精彩推荐
    static class WoderfulHolder {
        View listitem;
        RemoteImageView attachFile;
        TextView title;
        TextView publicTime;
        ImageView messageType;

        /**
         * Caches the views of one recommend row and attaches the holder as the view's tag.
         */
        public static WoderfulHolder findAndCacheHolder(View view) {
            WoderfulHolder holder = new WoderfulHolder();
            holder.listitem = view.findViewById(R.id.listitem);
            holder.attachFile = (RemoteImageView) view.findViewById(R.id.iv_attachFile);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.publicTime = (TextView) view.findViewById(R.id.tv_time);
            holder.messageType = (ImageView) view.findViewById(R.id.message_type);
            view.setTag(holder);
            return holder;
        }
    }

    // 精彩见闻
    private class HearAdapter extends LazyLoadListAdapter<InformationVo> implements View.OnClickListener {

        public HearAdapter(Context context, LazyLoadListView lazyListView) {
            super(context, lazyListView);
        }

        private int getTalkCount() {
            return mHearAdapter.getCount();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HearHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_hear, null);
                holder = HearHolder.findAndCacheHolder(convertView);
            } else {
                holder = (HearHolder) convertView.getTag();
            }

            // Binds a hear row: the first attachment's thumbnail or a loading drawable, a rank
            // badge for the first three rows and the item's text and view count.
            InformationVo informationVo = mHearAdapter.getItem(position);
            Information info = informationVo.information;
            if (informationVo.imgAttachFiles != null && informationVo.imgAttachFiles.size() > 0) {
                holder.attachFile.setVisibility(View.VISIBLE);
                holder.attachFile.setImageUri(informationVo.imgAttachFiles.get(0).thumbnailImgUrl);
            } else {
                holder.attachFile.setVisibility(View.VISIBLE);
                holder.attachFile.setImageResource(R.drawable.default_image_loading);
            }
            // Rank badges go to positions 0, 1 and 2, e.g. position 1 shows the second drawable
            // and position 3 hides the badge.
            if (position == 0) {
                holder.order.setVisibility(View.VISIBLE);
                holder.order.setImageResource(R.drawable.first);
            } else if (1 == position) {
                holder.order.setVisibility(View.VISIBLE);
                holder.order.setImageResource(R.drawable.second);
            } else if (2 == position) {
                holder.order.setVisibility(View.VISIBLE);
                holder.order.setImageResource(R.drawable.third);
            } else {
                holder.order.setVisibility(View.GONE);
            }

            // The view named publicTime shows the read count with a suffix here, not a time.
            holder.publicTime.setText(info.views + "阅读");
            holder.title.setText(info.contentText);
            holder.listitem.setTag(R.id.position, position);
            holder.listitem.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.position);
            if (position < getTalkCount()) {
                InformationVo vo = mHearAdapter.getItem(position);
                // Unlike the talk tab, a hear item opens without a login check.
                ClueDetailActivity.launch(getActivity(), null, String.valueOf(vo.information.id), false, true, 0, 0, null);
            }
        }
    }

    // 精彩见闻
    static class HearHolder {
        View listitem;
        ImageView order;
        RemoteImageView attachFile;
        TextView title;
        TextView publicTime;

        /**
         * Caches the views of one hear row, including the rank badge view, and attaches the holder
         * as the view's tag.
         */
        public static HearHolder findAndCacheHolder(View view) {
            HearHolder holder = new HearHolder();
            holder.listitem = view.findViewById(R.id.listitem);
            holder.attachFile = (RemoteImageView) view.findViewById(R.id.iv_attachFile);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.publicTime = (TextView) view.findViewById(R.id.tv_time);
            holder.order = (ImageView) view.findViewById(R.id.order);
            view.setTag(holder);
            return holder;
        }
    }

    // 精彩说说
    private class TalkAdapter extends LazyLoadListAdapter<TopicVo> implements View.OnClickListener {

        public TalkAdapter(Context context, LazyLoadListView lazyListView) {
            super(context, lazyListView);
        }

        private int getTalkCount() {
            return mTalkAdapter.getCount();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TalkHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_talk, null);
                holder = TalkHolder.findAndCacheHolder(convertView);
            } else {
                holder = (TalkHolder) convertView.getTag();
            }

            // Binds a talk row from the topic inside the TopicVo: the author's head image,
            // nickname, formatted publish time, text and counts.
            TopicVo topicVo = mTalkAdapter.getItem(position);
            Topic topic = topicVo.casualTalk;
            String url = topicVo.publishUserHeaderUrl;

            if ((url != null) && (!"".equals(url))) {
                holder.attachFile.setVisibility(View.VISIBLE);
                holder.attachFile.setImageUri(url);
            } else {
                holder.attachFile.setVisibility(View.VISIBLE);
            }
            holder.name.setText(topic.nickName);
            // publishDate is a string that must hold epoch milliseconds; Long.parseLong throws if
            // it is not a decimal number.
            holder.time.setText(TimeUtils.parse(Long.parseLong(topic.publishDate), "yyyy-MM-dd HH:mm"));
            holder.content.setText(topic.contentText);
            // Concatenating with "" turns the int into text, so setText does not treat it as a
            // string resource id.
            holder.commentNum.setText("" + topic.commentNum);
            holder.praiseNum.setText("" + topic.praiseNum);
            holder.listitem.setTag(R.id.position, position);
            holder.listitem.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.position);
            if (position < getTalkCount()) {
                TopicVo vo = mTalkAdapter.getItem(position);
                // Opening a talk item requires user.checkLogin to return true.
                if (user.checkLogin(getActivity())) {
                    TopicCommentActivity.start(getActivity(), null, vo.casualTalk.id, false, 0, 0, null);
                }
            }
        }
    }

    // 精彩说说
    static class TalkHolder {
        View listitem;
        RemoteImageView attachFile;
        TextView name;
        TextView time;
        TextView content;
        TextView commentNum;
        TextView praiseNum;

        /**
         * The talk row's root is root_view, and its title view holds the author's nickname.
         */
        public static TalkHolder findAndCacheHolder(View view) {
            TalkHolder holder = new TalkHolder();
            holder.listitem = view.findViewById(R.id.root_view);
            holder.attachFile = (RemoteImageView) view.findViewById(R.id.user_head);
            holder.name = (TextView) view.findViewById(R.id.title);
            holder.time = (TextView) view.findViewById(R.id.publish_time);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.commentNum = (TextView) view.findViewById(R.id.comment_num);
            holder.praiseNum = (TextView) view.findViewById(R.id.praise_num);

            view.setTag(holder);
            return holder;
        }
    }


    /**
     * After an item is deleted elsewhere: if a cached recommend entity matches both type and id,
     * the recommend list reloads from page one; for type 0, a matching clue reloads the clue list.
     * Each loop stops at its first match, so each list reloads at most once per event.
     */
    @Subscribe
    public void onEventMainThread(EventDeleteInformation event) {
        if (mAdapter != null) {
            if (!CollectionUtils.isEmpty(mRecommendList)) {
                for (RecommentEntity vo : mRecommendList) {
                    if (vo.infoType == event.inforType && vo.informationId == event.informId) {
                        mAdapter.resetAndLoad();
                        break;
                    }
                }
            }
            if (event.inforType == 0) {
                if (!CollectionUtils.isEmpty(mClueList)) {
                    for (InformationVo vo : mClueList) {
                        if (vo.information.id == event.informId) {
                            loadClueList(mDepartmentNo);
                            break;
                        }
                    }
                }
            }
        }
    }




}
