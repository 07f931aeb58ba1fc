/*
 * Shows a points mall screen: a list header holds a cycling banner of scoring activities, the
 * user's points and organisation name, and a status area, and below it goods are loaded page by
 * page. onCreate builds the views, loads the banner config once, then refresh() fetches the points
 * and the activity prompt in parallel. The prompt's pageShowType decides whether goods page 1 is
 * loaded or the list is cleared and a status panel shown instead. Pull-to-refresh, the reload
 * button and a flag set through EventBus all lead back to refresh() or loadActivePrompt(). The
 * prompt's two balances also decide whether a discount-card item is drawn as exchangeable and
 * whether tapping it opens its detail page.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.DrawableCenterTextView;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListAdapter;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListView;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.ActivePromptEntity;
import com.aldelin.volunteer.hexi.api.entity.ActiveScoreEntity;
import com.aldelin.volunteer.hexi.api.entity.CommodityVo;
import com.aldelin.volunteer.hexi.api.entity.PageEntity;
import com.aldelin.volunteer.hexi.api.entity.Points;
import com.aldelin.volunteer.hexi.api.response.ActivePromptEntityResponse;
import com.aldelin.volunteer.hexi.api.response.ActiveScoreEntityListResponse;
import com.aldelin.volunteer.hexi.api.response.CommodityVoListResponse;
import com.aldelin.volunteer.hexi.api.response.PointsResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventRefreshRank;
import com.aldelin.volunteer.hexi.eventbus.EventRefreshScoreMall;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;
import com.aldelin.volunteer.hexi.widget.CycleViewPager;
import com.aldelin.volunteer.hexi.widget.CycleViewPagerAdapter;
import com.aldelin.volunteer.hexi.widget.DotView;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 积分商城列表页面
 */
public class ScoreMallListActivity extends ActionBarActivity implements View.OnClickListener {

    //标记广告帧改变的时间
    private long mLastScrollTime;
    /**
     * Last pager position reported by onPageSelected; updateAdView reduces it modulo the banner
     * count before restoring it after a reload.
     */
    private int mCurrentAdIndex;

    private LinearLayout mLinScore;
    private LinearLayout mLinRecord;
    private TextView mOrgName;
    private TextView mTextScore;

    private PtrFrameLayout mPtrFrame;
    private CycleViewPager mAdViewPager;
    private DotView mAdDotView;
    private AdPagerAdapter mAdPagerAdapter;
    private LazyLoadListView mListView;
    private LazyLoadListAdapter<CommodityVo> mAdapter;

    private RemoteImageView mDefaultAdImage;
    private TextView mActivePromptText;
    private RelativeLayout mActiveEnd;
    private RelativeLayout mNotData;

    private RelativeLayout mReload;
    private DrawableCenterTextView reloadButton;
    private TextView textError;


    /**
     * Null until loadActivePrompt succeeds; while null, item taps are ignored and the adapter
     * draws every in-stock item as exchangeable.
     */
    private ActivePromptEntity mActivePrompt;
    /**
     * Created in initView and read by AdPagerAdapter for both the page count and the image of each
     * page, so loadActive refills this same instance instead of replacing it.
     */
    private ArrayList<ActiveScoreEntity> mActiveList;
    /**
     * Set by EventRefreshScoreMall and consumed by the next onResume, which runs refresh() once
     * and clears it.
     */
    private boolean unRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();

        setContentView(R.layout.activity_score_mall);
        setTitle(R.string.score_mall);

        addRightButton(new ActionBarHost.RightButton(getString(R.string.score_rule), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScoreMallListActivity.this, ScoreRuleActivity.class));
            }
        }));
        // initView must run before loading, because it creates mActiveList, the adapters and the
        // header views that every network callback writes to.
        initView();
        loadActive();
        refresh();
    }

    private void loadActive() {
        // Asks for the banner activities of the current department; on success the list is emptied
        // and refilled (a null or empty result leaves it empty), then updateAdView redraws the
        // banner.
        API.getEventScoreConfig(null, App.getApplication().getAreaSpecialEntity().departmentNo, new SimpleResponseListener<ActiveScoreEntityListResponse>() {
            @Override
            public void onSuccess(ActiveScoreEntityListResponse response) {
                // Callbacks can arrive after the screen is closing, so they stop before touching
                // any view.
                if (isFinishing()) return;
                if (response.isSuccess()) {
                    final ArrayList<ActiveScoreEntity> list = response.response.getModule();
                    mActiveList.clear();
                    if (!CollectionUtils.isEmpty(list)) {
                        mActiveList.addAll(list);
                    }
                    updateAdView();
                } else {
                    loadActiveError(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                loadActiveError(error.getErrorMsg());
            }
        });
    }

    /**
     * Shows the fixed fallback picture and hides the dots; mActiveList keeps whatever it held
     * before.
     */
    private void loadActiveError(String error) {
        toastIfResumed(error);
        mDefaultAdImage.setVisibility(View.VISIBLE);
        mAdDotView.setVisibility(View.GONE);
        mDefaultAdImage.setImageResource(R.drawable.shop_pic_ad);
    }

    /**
     * Fetches the user's points, stores them on the session user, shows them with the organisation
     * name, and posts EventRefreshRank carrying the department and the new total so other screens
     * can update.
     */
    private void loadScore() {
        API.getPoints(null, user.getId(), new SimpleResponseListener<PointsResponse>() {
            @Override
            public void onSuccess(PointsResponse response) {
                if (isFinishing()) return;
                if (response.isSuccess()) {
                    //保存一下积分
                    Points points = response.response.getModule();
                    user.setScore(points.points);
                    mOrgName.setText(App.getApplication().getAreaSpecialEntity().orgName);
                    mTextScore.setText(user.getScore() + " 积分");

                    //发通知刷新排行数据
                    EventRefreshRank event = new EventRefreshRank();
                    event.departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
                    event.sumPoints = points.points;
                    EventBus.getDefault().post(event);
                }
                // Runs on both success and failure to end a pull-to-refresh; loadFinish toasts the
                // message only when it is non-empty.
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
     * Fetches the activity prompt that controls the list area; on success the prompt is stored and
     * updateList chooses the layout, otherwise the reload panel may be shown.
     */
    private void loadActivePrompt() {
        API.getEventScorePrompt(null, App.getApplication().getAreaSpecialEntity().departmentNo, new SimpleResponseListener<ActivePromptEntityResponse>() {
            @Override
            public void onSuccess(ActivePromptEntityResponse response) {
                if (isFinishing()) return;
                if (response.isSuccess()) {
                    mActivePrompt = response.response.getModule();
                    updateList();
                } else {
                    showErrorView(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                showErrorView(error.getErrorMsg());
            }
        });
    }

    /**
     * The reload panel replaces the status views only when no goods are listed, so goods already
     * on screen stay visible after a later failure. The reload button routes to onClick, which
     * retries loadActivePrompt.
     */
    private void showErrorView(String error) {
        toastIfResumed(error);
        if (CollectionUtils.isEmpty(mAdapter.getList())) {
            mActivePromptText.setVisibility(View.GONE);
            mActiveEnd.setVisibility(View.GONE);
            mNotData.setVisibility(View.GONE);
            mListView.hideFooter();
            mReload.setVisibility(View.VISIBLE);
            reloadButton = (DrawableCenterTextView) mReload.findViewById(R.id.btn_reload);
            reloadButton.setOnClickListener(this);
            textError = (TextView) mReload.findViewById(R.id.tv_error);
            textError.setText(error);
        }
        mAdapter.notifyDataSetChanged();
        // A failed refresh still has to stop the pull-to-refresh spinner.
        if (mPtrFrame != null && mPtrFrame.isRefreshing()) {
            mPtrFrame.refreshComplete();
        }
    }

    /**
     * pageShowType 0 shows goods and loads page 1, 2 clears the list and shows mNotData, and any
     * other value clears it and shows mActiveEnd. With balanceShow 0 the prompt text gets
     * goodsBalance and the smaller of the two balances: goodsBalance 500 and exchangeBalance 300
     * give the arguments 500 and 300.
     */
    private void updateList() {
        if (mActivePrompt.pageShowType == 0) {
            if (mActivePrompt.balanceShow == 0) {
                mActivePromptText.setVisibility(View.VISIBLE);
                mActivePromptText.setText(getString(R.string.active_prompt,
                        mActivePrompt.goodsBalance,
                        mActivePrompt.goodsBalance < mActivePrompt.exchangeBalance ? mActivePrompt.goodsBalance : mActivePrompt.exchangeBalance));
            } else {
                mActivePromptText.setVisibility(View.GONE);
            }
            mActiveEnd.setVisibility(View.GONE);
            mNotData.setVisibility(View.GONE);
            mReload.setVisibility(View.GONE);
            // Loading page 1 makes loadPublicPageData reset the adapter and list before filling
            // them, so the old goods are replaced, not appended to.
            loadPublicPageData(1, mAdapter.getPageSize());
        } else if (mActivePrompt.pageShowType == 2){
            mActivePromptText.setVisibility(View.GONE);
            mActiveEnd.setVisibility(View.GONE);
            mNotData.setVisibility(View.VISIBLE);
            mReload.setVisibility(View.GONE);
            // Clearing the adapter and hiding the footer leaves only the header with its status
            // panel on screen.
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            mListView.hideFooter();
        } else {
            mActivePromptText.setVisibility(View.GONE);
            mActiveEnd.setVisibility(View.VISIBLE);
            mNotData.setVisibility(View.GONE);
            mReload.setVisibility(View.GONE);
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            mListView.hideFooter();
        }
    }

    /**
     * notifyDataSetChanged comes first so the pager rebuilds its pages (getItemPosition returns
     * POSITION_NONE). The dot total and the restored position are set only with more than one
     * banner: a saved index of 7 with 3 banners becomes 1.
     */
    private void updateAdView() {
        mAdPagerAdapter.notifyDataSetChanged();
        if (CollectionUtils.isEmpty(mActiveList)) {
            mDefaultAdImage.setVisibility(View.VISIBLE);
            mAdDotView.setVisibility(View.GONE);
            mDefaultAdImage.setImageResource(R.drawable.shop_pic_ad);
        } else {
            mDefaultAdImage.setVisibility(View.GONE);
            mAdDotView.setVisibility(View.VISIBLE);
            if (mAdPagerAdapter.getRealCount() > 1) {
                mAdDotView.setTotal(mAdPagerAdapter.getRealCount());
                mCurrentAdIndex %= mAdPagerAdapter.getRealCount();
                mAdViewPager.setCurrentItem(mCurrentAdIndex);
            }
        }
    }

    private void initView() {
        // Starts the banner timer: the first advance comes after 5000 ms, and each handled message
        // then schedules the next one 3000 ms later.
        mHandler.sendEmptyMessageDelayed(MSG_SCROLL_AD, TIME_SCROLL_AD);
        mActiveList = new ArrayList<ActiveScoreEntity>();
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        mListView = (LazyLoadListView) findViewById(R.id.list_view);
        //广告和我的积分view
        View header = getLayoutInflater().inflate(R.layout.item_score_head, null);
        mAdViewPager = (CycleViewPager) header.findViewById(R.id.viewpager);
        mAdDotView = (DotView) header.findViewById(R.id.dots);
        mDefaultAdImage = (RemoteImageView) header.findViewById(R.id.default_ad_img);
        mDefaultAdImage.setDefaultImageResource(R.drawable.shop_pic_ad);
        mDefaultAdImage.setErrorImageResource(R.drawable.shop_pic_ad);
        mAdPagerAdapter = new AdPagerAdapter();
        mAdViewPager.setAdapter(mAdPagerAdapter);
        mAdViewPager.setOnPageChangeListener(new AdPageChangeListener());

        mLinScore = (LinearLayout) header.findViewById(R.id.lin_my_score);
        mLinRecord = (LinearLayout) header.findViewById(R.id.lin_exchange_record);
        mOrgName = (TextView) header.findViewById(R.id.tv_org_name);
        mTextScore = (TextView) header.findViewById(R.id.tv_my_score);
        mActivePromptText = (TextView) header.findViewById(R.id.tv_active_prompt);
        mActiveEnd = (RelativeLayout) header.findViewById(R.id.rl_active_end);
        mNotData = (RelativeLayout) header.findViewById(R.id.rl_not_data);
        mReload = (RelativeLayout) header.findViewById(R.id.rl_reload);

        mLinScore.setOnClickListener(this);
        mLinRecord.setOnClickListener(this);

        //商品分页列表
        mListView.addHeaderView(header);
        // Ten goods per page; onLazy asks for each further page as the list needs it.
        mAdapter = new ScoreMallAdapter(this, mListView);
        mAdapter.setPageSize(10);
        mAdapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
            @Override
            public void onLazy(int page, int pageSize) {
                loadPublicPageData(page, pageSize);
            }
        });
        mListView.setAdapter(mAdapter);
        // Keeps horizontal banner swipes from starting a pull-to-refresh.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the library's default check says the content can be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row, which has no goods item.
                if(position < 1) {
                    return;
                }
                CommodityVo info = mAdapter.getList().get(position - 1);
                //库存为零则不跳转
                if(info.goodsNum <= 0L || mActivePrompt == null) return;

                if (info.goodsType == 0) {//打折卡面值不足
                    // A discount card whose quota exceeds the smaller balance cannot be opened:
                    // quota 200 with goodsBalance 500 and exchangeBalance 150 gives a limit of
                    // 150, so the tap is ignored. The adapter greys out the same items.
                    if (info.quota > (mActivePrompt.goodsBalance >= mActivePrompt.exchangeBalance ? mActivePrompt.exchangeBalance : mActivePrompt.goodsBalance)) {
                        return;
                    }
                }

                // Only goodsType 0 and 1 open a page; other types do nothing.
                if(info.goodsType == 0) {//打折卡
                    ScoreMallPurchaseDetailActivity.launch(ScoreMallListActivity.this, info.id, mActivePrompt.activityNo);
                } else if(info.goodsType == 1) {//实物
                    ScoreMallDetailActivity.launch(ScoreMallListActivity.this, info.id, mActivePrompt.activityNo);
                }
            }
        });
    }

    /**
     * Without a network only the error view is shown, and it ends the spinner. Otherwise points
     * and prompt are fetched at once; the banner config is not reloaded here.
     */
    private void refresh() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showErrorView(getString(R.string.errcode_network_unavailable));
        } else {
            loadScore();
            loadActivePrompt();
        }
    }

    /**
     * Loads one page of goods for the department; updateList uses this for page 1 and the lazy
     * listener uses it for later pages. mNotData is shown whenever the adapter is still empty
     * after a successful response.
     */
    private void loadPublicPageData(int page, int pageSize) {
        API.getGoodsList(this, App.getApplication().getAreaSpecialEntity().departmentNo, page, pageSize, new SimpleResponseListener<CommodityVoListResponse>() {

            @Override
            public void onSuccess(CommodityVoListResponse response) {
                if (isFinishing()) return;
                if (response.isSuccess()) {
                    PageEntity<CommodityVo> pageEntity = response.response.getModule();
                    if (pageEntity != null) {
                        // Page 1 resets both adapter and list so a refresh starts a new sequence
                        // of pages.
                        if (pageEntity.page == 1) {
                            mAdapter.reset();
                            mListView.reset();
                        }
                        mAdapter.fillLazyData(response.response.getModule().rows);
                    }
                    if (CollectionUtils.isEmpty(mAdapter.getList())) {
                        mNotData.setVisibility(View.VISIBLE);
                    } else {
                        mNotData.setVisibility(View.GONE);
                    }
                }
                loadFinish(response.getErrorMessage());
            }

            @Override
            public void onError(HError error) {
                // Tells the adapter that the page failed before the spinner is ended.
                mAdapter.onLazyDataError();
                loadFinish(error.getErrorMsg());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_exchange_record://兑换记录
                startActivity(new Intent(this, ScoreMallRecordListActivity.class));
                break;
            case R.id.btn_reload:
                // Retrying the prompt also reloads goods page 1 when pageShowType is 0.
                loadActivePrompt();
                break;
        }
    }

    /**
     * Acts only while a pull-to-refresh is running, so error messages passed in when no pull is
     * active are not toasted.
     */
    private void loadFinish(String errorMsg) {
        if (!isFinishing() && mPtrFrame != null && mPtrFrame.isRefreshing()) {
            mPtrFrame.refreshComplete();
            if(!TextUtils.isEmpty(errorMsg)) {
                toastIfResumed(errorMsg);
            }
        }
    }

    /**
     * Draws goods rows from the dataSource list kept by LazyLoadListAdapter.
     */
    public class ScoreMallAdapter extends LazyLoadListAdapter<CommodityVo> {

        public ScoreMallAdapter(Context context, LazyLoadListView lazyListView) {
            super(context, lazyListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            CommodityVo commodityVo = dataSource.get(position);
            // Reuses the cached views of a recycled row that carries a holder tag; otherwise
            // inflates a row and stores a new holder on it.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(ScoreMallListActivity.this).inflate(R.layout.item_score_mall_list, null);
                holder = new ViewHolder();
                holder.imageView = (RemoteImageView) convertView.findViewById(R.id.imageView);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_integral = (TextView) convertView.findViewById(R.id.tv_integral);
                holder.tv_exchange = (TextView) convertView.findViewById(R.id.tv_exchange);
                holder.tv_stock = (TextView) convertView.findViewById(R.id.tv_stock);
                holder.mChange = (TextView) convertView.findViewById(R.id.iv_exchange);
                convertView.setTag(holder);
            }
            // Goods without a thumbnail URL show the loading placeholder.
            if (commodityVo.androidThumbnailImgUrl != null) {
                holder.imageView.setImageUri(commodityVo.androidThumbnailImgUrl);
            } else {
                holder.imageView.setImageResource(R.drawable.default_image_loading);
            }
            holder.tv_type.setText(commodityVo.goodsName != null ? commodityVo.goodsName : "无商品名");
            holder.tv_integral.setText(commodityVo.exchangePoints + "积分");
            holder.tv_exchange.setText(commodityVo.hasExchangeNum + "人已兑换");
            // Stock is shown only for goodsType 1.
            if (commodityVo.goodsType == 1) {//实物
                holder.tv_stock.setVisibility(View.VISIBLE);
                holder.tv_stock.setText("库存" + commodityVo.goodsNum + "件");
            } else {
                holder.tv_stock.setVisibility(View.GONE);
            }
            // The exchange button uses the divider drawable when stock is zero or a discount
            // card's quota exceeds the smaller balance, and the theme drawable otherwise, the same
            // rule the item click applies.
            if (commodityVo.goodsNum <= 0L) {//库存为零，不可兑换
                holder.mChange.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_submit_divider));
            } else {
                if (commodityVo.goodsType == 0 && mActivePrompt != null && commodityVo.quota > (mActivePrompt.goodsBalance >= mActivePrompt.exchangeBalance ? mActivePrompt.exchangeBalance : mActivePrompt.goodsBalance)) {//打折卡额度不足
                    holder.mChange.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_submit_divider));
                } else {
                    holder.mChange.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_submit_theme));
                }
            }
            return convertView;
        }

    }

    /**
     * Caches the views of one goods row between getView calls.
     */
    public class ViewHolder {
        private RemoteImageView imageView;
        private TextView tv_type;
        private TextView tv_integral;
        private TextView tv_exchange;
        private TextView tv_stock;
        private TextView mChange;
    }

    /**
     * Message code of the banner timer.
     */
    private static final int MSG_SCROLL_AD = 1;
    /**
     * Delay before the first banner advance; later advances use 3000 ms.
     */
    private static final int TIME_SCROLL_AD = 5000;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Returning without posting a new message ends the timer loop once the screen is
            // closing.
            if (isFinishing()) return;
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCROLL_AD: {
                    // The next tick is scheduled before scrolling, so the loop goes on even when
                    // scrollAdView skips a turn.
                    mHandler.sendEmptyMessageDelayed(MSG_SCROLL_AD, 3000);
                    //每隔3秒向后滚动一次
                    scrollAdView();
                    break;
                }
            }
        }
    };

    /**
     * Skips the advance within 2000 ms of the last page-scroll state change, so a user's drag is
     * not interrupted, and when there are no banners. Otherwise it moves one page forward and the
     * cycling adapter maps the position back onto the list.
     */
    private void scrollAdView() {
        long current = System.currentTimeMillis();
        //用户拖动后2秒内不自动滚动
        if (current - mLastScrollTime > 2000
                && mAdPagerAdapter.getRealCount() > 0) {
            mAdViewPager.setCurrentItem(mAdViewPager.getCurrentItem() + 1);
        }
    }


    private class AdPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stored so updateAdView can restore the position after the banner data changes.
            mCurrentAdIndex = position;
            mAdDotView.setIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Every change of scroll state stamps the time that scrollAdView checks.
            mLastScrollTime = System.currentTimeMillis();
        }
    }

    /**
     * Supplies banner pages: createView builds a full-size image view, and bindView sets its image
     * and stores the real list index on it for clicks.
     */
    private class AdPagerAdapter extends CycleViewPagerAdapter implements View.OnClickListener {

        @Override
        public void bindView(View view, int position) {
            RemoteImageView imageView = (RemoteImageView) view;
            // The real index, not the pager position, is stored so onClick can index mActiveList
            // directly.
            view.setTag(R.id.index, getRealPosition(position));
            view.setOnClickListener(this);
            imageView.setImageUri(API.getRealUrl(mActiveList.get(getRealPosition(position)).androidImgUrl));
        }

        @Override
        public View createView() {
            RemoteImageView mAdImageView = new RemoteImageView(ScoreMallListActivity.this);
            mAdImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mAdImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mAdImageView.setDefaultImageResource(R.drawable.default_image_loading);
            mAdImageView.setErrorImageResource(R.drawable.default_image_loading);
            return mAdImageView;
        }

        @Override
        public int getRealPosition(int position) {
            // Maps any pager position onto the list: with 3 banners, position 4 becomes 1.
            return position % getRealCount();
        }

        @Override
        public int getRealCount() {
            return mActiveList.size();
        }

        //数据刷新时重建所有页面
        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be rebuilt on notifyDataSetChanged, so images follow the
            // refilled mActiveList.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void onClick(View v) {
            // Reads the real index that bindView stored and opens that activity's detail page.
            int position = (Integer) v.getTag(R.id.index);
            final ActiveScoreEntity active = mActiveList.get(position);
            ActiveScoreDetailActivity.launch(ScoreMallListActivity.this, active);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs refresh() once on return if an event asked for it, then clears the flag.
        if (unRefresh) {
            refresh();
            unRefresh = false;
        }
    }

    @Subscribe
    public void onEventMainThread(EventRefreshScoreMall event) {
        if(isFinishing()) return;
        if (event.unRefresh) {
            unRefresh = true;
        }
    }

}
