/*
 * Shows the user's rank and point total above a paged list of exchangeable goods, with
 * pull-to-refresh. onCreate builds the views and calls refresh, which checks the network, resets
 * the adapter and fetches the score. The adapter asks for pages through its onLazy callback, and
 * loadPublicPageData feeds each page's total and rows back into it. loadFinish ends a running
 * pull-to-refresh and shows any error. Two header buttons open the full ranking and the score
 * detail screens.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListAdapter;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListView;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.GoodsEntity;
import com.aldelin.volunteer.hexi.api.entity.PointRank;
import com.aldelin.volunteer.hexi.api.response.GoodsEntityResponse;
import com.aldelin.volunteer.hexi.api.response.PointRankResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MyScoreActivity extends ActionBarActivity implements View.OnClickListener {
    private PtrFrameLayout mPtrFrame;
    private LazyLoadListView mListView;
    private LazyLoadListAdapter<GoodsEntity> mAdapter;
    private TextView mMyrank;
    private TextView mScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_score);
        setTitle(R.string.my_rank);
        initView();
        refresh();
    }

    private void initView() {

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        mListView = (LazyLoadListView) findViewById(R.id.list_view);
        mMyrank = (TextView) findViewById(R.id.my_rank);
        mScore = (TextView) findViewById(R.id.score);

        findViewById(R.id.rank_all).setOnClickListener(this);
        findViewById(R.id.score_detail).setOnClickListener(this);

        mAdapter = new GoodsAdapter(this, mListView);
        // The adapter passes this size to onLazy as pagesSize, so each goods request asks for 10
        // rows.
        mAdapter.setPageSize(10);
        mAdapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
            @Override
            public void onLazy(int page, int pagesSize) {
                loadPublicPageData(page, pagesSize);
            }
        });
        mListView.setAdapter(mAdapter);

        // Stops a sideways drag from being read as a pull-down.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh is allowed only when the content is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
             toastIfResumed("此功能暂未开通！");
            }
        });
    }


    private void refresh() {
        // Without a network the pull header is closed here, because no request will run to close
        // it later.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            mPtrFrame.refreshComplete();
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        // The list and the score load on separate requests, so either can succeed without the
        // other.
        mAdapter.resetAndLoad();
        loadScore();
    }

    private void loadScore() {
        API.getMyScore(null, user.getId(), new SimpleResponseListener<PointRankResponse>(){

            @Override
            public void onSuccess(PointRankResponse response) {
                // Responses can arrive after the screen closes; the isFinishing check keeps them
                // from touching its views.
                if (!isFinishing()) {
                    if (response.isSuccess()) {
                        PointRank pointRank = response.response.getModule();
                        // A ranking of 5 shows as "排名5".
                        mMyrank.setText("排名" + pointRank.ranking);
                        // Prefixing an empty string turns the value into text, so setText takes a
                        // CharSequence and not an int resource id.
                        mScore.setText("" + pointRank.points);
                        return;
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

    /**
     * Only acts while a pull-to-refresh is running; page loads started by scrolling end quietly,
     * and a null or empty message shows no toast.
     */
    private void loadFinish(String errorMessage) {
        if (isFinishing() || mPtrFrame == null) {
            return;
        }
        if (mPtrFrame.isRefreshing()) {
            mPtrFrame.refreshComplete();
            if (!TextUtils.isEmpty(errorMessage)) {
                toastIfResumed(errorMessage);
            }
        }
    }

    private void loadPublicPageData(int page, int pageSize) {
        API.getGoods(this, page, pageSize, new SimpleResponseListener<GoodsEntityResponse>() {
            @Override
            public void onSuccess(GoodsEntityResponse response) {
                if (!isFinishing()) {
                    if (response.isSuccess()) {
                        // The total is set before the rows are filled, so the adapter has the full
                        // count when it adds the new page.
                        mAdapter.setTotal(response.response.getModule().total);
                        mAdapter.fillLazyData(response.response.getModule().rows);
                        loadFinish(null);
                    }
                    // For a failed response this ends a running pull and shows the server's
                    // message.
                    loadFinish(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                // Tells the adapter the requested page failed, so it stops waiting for that page's
                // data.
                mAdapter.onLazyDataError();
                loadFinish(error.getErrorMsg());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rank_all:
                startActivity(new Intent(this, RankActivity.class));
                break;
            case R.id.score_detail:
                startActivity(new Intent(this, ScoreDetailActivity.class));
                break;
        }
    }

    public class GoodsAdapter extends LazyLoadListAdapter<GoodsEntity> {

        public GoodsAdapter(Context context, LazyLoadListView lazyLoadListView) {
            super(context, lazyLoadListView);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            GoodsEntity goodsEntity = dataSource.get(position);
            ViewHolder viewHolder = null;
            // A recycled view without a holder in its tag is also replaced with a freshly inflated
            // row.
            if (view == null || view.getTag() == null) {
                view = LayoutInflater.from(MyScoreActivity.this).inflate(R.layout.goos_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (RemoteImageView) view.findViewById(R.id.imageView);
                viewHolder.mGoodsName = (TextView) view.findViewById(R.id.goods_name);
                viewHolder.mGoodsScore = (TextView) view.findViewById(R.id.goods_score);
                viewHolder.mChange = (TextView) view.findViewById(R.id.iv_exchange);
                view.setTag(viewHolder);

            }else viewHolder = (ViewHolder) view.getTag();
            // Both branches set an image because rows are reused; otherwise a recycled row would
            // keep the previous item's picture.
            if (goodsEntity.commodityThumbnailImgUrl != null)
                viewHolder.imageView.setImageUri(goodsEntity.commodityThumbnailImgUrl);
            else
                viewHolder.imageView.setImageResource(R.drawable.default_image_loading);

            viewHolder.mGoodsName.setText(goodsEntity.commodityName != null ? goodsEntity.commodityName : "无商品名");
            // A needPoint of 200 shows as "200积分".
            viewHolder.mGoodsScore.setText(goodsEntity.needPoint+"积分");
            return view;
        }
    }


    /**
     * Caches the row's child views so getView does not search the layout again for a reused row.
     */
    public class ViewHolder {
        private RemoteImageView imageView;
        private TextView mGoodsName;
        private TextView mGoodsScore;
        private TextView mChange;
    }

}
