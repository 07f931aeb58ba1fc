/*
 * Shows the user's own nickname and district ranking above a paged list of ranked entries. Both
 * `onCreate` and pull-to-refresh call `refresh`. `refresh` resets the adapter and reloads the
 * user's own score, while list pages are requested through the adapter's `onLazy` listener into
 * `loadPublicPageData`. Page results fill the adapter, and `loadFinish` stops the pull-to-refresh
 * indicator and reports errors.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rey.material.widget.TextView;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListAdapter;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListView;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.PointRank;
import com.aldelin.volunteer.hexi.api.entity.RankEntity;
import com.aldelin.volunteer.hexi.api.response.PointRankResponse;
import com.aldelin.volunteer.hexi.api.response.RankEntityResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class RankActivity extends ActionBarActivity {

    private TextView mName;
    /**
     * `mName` is the material `TextView` from the imports, while the rank label is the plain
     * Android one, hence the fully qualified type.
     */
    private android.widget.TextView mRank;
    private LazyLoadListView mListView;
    private LazyLoadListAdapter<RankEntity> mAdapter;
    private PtrFrameLayout mPtrFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        setTitle(R.string.score_rank);
        initView();
        refresh();
    }

    private void initView(){
        mName = (TextView) findViewById(R.id.name);
        mRank = (android.widget.TextView) findViewById(R.id.rank);

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        mListView = (LazyLoadListView) findViewById(R.id.list_view);
        mAdapter = new RankAdapter(this, mListView);
        // Each page request asks for 10 rows, and this size is what `onLazy` passes to
        // `loadPublicPageData`.
        mAdapter.setPageSize(10);
        mAdapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
            @Override
            public void onLazy(int page, int pageSize) {
                loadPublicPageData(page, pageSize);
            }
        });
        mListView.setAdapter(mAdapter);
        // Horizontal drags do not start a pull-to-refresh.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may begin only when the list can no longer scroll up, that is, when it
                // is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * When offline, the indicator is stopped at once so it does not spin forever, and nothing is
     * reset. When online, the list is reset and the own-score header is fetched again.
     */
    private void refresh(){
        if(!NetworkUtils.isNetworkAvailable(RankActivity.this)){
            mPtrFrame.refreshComplete();
            toastIfResumed(R.string.errcode_network_unavailable);
        }else{
            mAdapter.resetAndLoad();
            loadScore();
        }
    }

    private void loadScore(){
        // Unlike `getRank`, this call passes null as its first argument instead of the activity.
        API.getMyScore(null, user.getId(), new SimpleResponseListener<PointRankResponse>(){
            @Override
            public void onSuccess(PointRankResponse response) {
                // Results that arrive after the activity starts finishing are ignored, so no views
                // are touched.
                if(!isFinishing()){
                    if(response.isSuccess()){
                        PointRank pointRank = response.response.getModule();
                        mName.setText(pointRank.nickName);
                        // The label is the fixed prefix followed by the server's ranking value,
                        // for example "本区排名:3".
                        mRank.setText("本区排名:" + pointRank.ranking);
                    }else{
                        toastIfResumed(response.getErrorMessage());
                    }
                }
            }

            @Override
            public void onError(HError hError) {
                super.onError(hError);
                toastIfResumed(hError.getErrorMsg());
            }
        });
    }

    /**
     * Acts only while a pull-to-refresh is showing. A lazy page that fails without a refresh in
     * progress therefore shows no toast.
     */
    private void loadFinish(String error) {
        if (!isFinishing() && mPtrFrame != null && mPtrFrame.isRefreshing()) {
            mPtrFrame.refreshComplete();
            if (!TextUtils.isEmpty(error)) {
                toastIfResumed(error);
            }
        }
    }

    /**
     * 加载更多数据
     *
     * @param page     开始分页的index
     * @param pageSize 每页显示的数量
     */
    private void loadPublicPageData(int page, int pageSize) {
        API.getRank(this, page, pageSize, new SimpleResponseListener<RankEntityResponse>() {
            @Override
            public void onError(HError error) {
                mAdapter.onLazyDataError();
                loadFinish(error.getErrorMsg());
            }

            @Override
            public void onSuccess(RankEntityResponse response) {
                if (!isFinishing()) {
                    if (response.isSuccess()) {
                        // The total is set before the rows are filled, so the adapter has it when
                        // it takes in the new page.
                        mAdapter.setTotal(response.response.getModule().total);
                        mAdapter.fillLazyData(response.response.getModule().rows);
                        loadFinish(null);
                    } else {
                        mAdapter.onLazyDataError();
                    }
                    // This runs after both branches. After a success, the earlier
                    // `loadFinish(null)` has already ended the refresh, so this call finds
                    // `isRefreshing` false and shows nothing.
                    loadFinish(response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Binds each `RankEntity` to a `rank_item` row, reusing recycled rows through a `ViewHolder`
     * stored as the tag.
     */
    public class RankAdapter extends LazyLoadListAdapter<RankEntity> {
        public RankAdapter(Context context, LazyLoadListView lazyListView) {
            super(context, lazyListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RankEntity rankEntity = dataSource.get(position);
            ViewHolder holder;
            // A recycled view without a tag is inflated again, so the cast in the else branch
            // always finds a holder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(RankActivity.this).inflate(R.layout.rank_item, null);
                holder = new ViewHolder();
                holder.mRank = (android.widget.TextView) convertView.findViewById(R.id.rank);
                holder.mName = (android.widget.TextView) convertView.findViewById(R.id.name);
                holder.mScore = (android.widget.TextView) convertView.findViewById(R.id.score);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The shown rank is the list position plus one, so position 0 reads "1". It is not a
            // ranking value from the server.
            holder.mRank.setText(position + 1 + "");
            // A null nickname shows as an empty string rather than "null".
            holder.mName.setText(rankEntity.nickName != null ? rankEntity.nickName : "");
            // Points are shown with a trailing "分", for example 120 becomes "120分".
            holder.mScore.setText(rankEntity.points+"分");
            return convertView;
        }
    }

    /**
     * Holds the three row `TextView`s so `getView` skips `findViewById` on reused rows.
     */
    public class ViewHolder{
        private android.widget.TextView mRank, mName, mScore;
    }
}
