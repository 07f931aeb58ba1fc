/*
 * Shows the signed-in user's score history as a paged list inside a pull-to-refresh frame. The
 * lazy-load adapter asks for pages through its pager listener, which calls loadPublicPageData.
 * That method fetches one page from the server and feeds the total and rows back into the adapter.
 * refresh runs from onCreate and from each pull gesture. loadFinish ends the pull animation and
 * shows errors, and each row displays one score change with a signed, colored amount.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.aldelin.volunteer.hexi.api.entity.ScoreEntity;
import com.aldelin.volunteer.hexi.api.response.ScoreDetailResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class ScoreDetailActivity extends ActionBarActivity {

    private PtrFrameLayout mPtrFrame;
    private LazyLoadListView mListView;
    private LazyLoadListAdapter<ScoreEntity> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);
        setTitle(R.string.score_detail);
        initView();
        refresh();
    }

    private void initView() {

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        mListView = (LazyLoadListView) findViewById(R.id.list_view);
        mAdapter = new ScoreDetailAdapter(this, mListView);
        // Each request asks for 10 records, and the page size is passed through to getScoreDetail
        // with the page number.
        mAdapter.setPageSize(10);
        mAdapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
            @Override
            public void onLazy(int page, int pageSize) {
                loadPublicPageData(page, pageSize);
            }
        });
        mListView.setAdapter(mAdapter);
        // Stops horizontal swipes from starting a pull-to-refresh.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top, using the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * Without a network, any pull animation is ended at once and a toast is shown. Otherwise the
     * adapter is reset and reloaded from the first page.
     */
    private void refresh() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            mPtrFrame.refreshComplete();
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        mAdapter.resetAndLoad();
    }

    /**
     * Does nothing once the activity is finishing. The pull header is closed and the error toast
     * is shown only while a refresh is in progress. An empty or null message ends the refresh
     * without a toast.
     */
    private void loadFinish(String errorMsg) {
        if (isFinishing()) {
            return;
        }
        if (mPtrFrame != null && mPtrFrame.isRefreshing()) {
            mPtrFrame.refreshComplete();
            if (!TextUtils.isEmpty(errorMsg)) {
                toastIfResumed(errorMsg);
            }
        }
    }

    private void loadPublicPageData(int page, int pageSize) {
        // The request is scoped to the current user's id, so the list always shows only that
        // user's score changes.
        API.getScoreDetail(this,user.getId(), page, pageSize, new SimpleResponseListener<ScoreDetailResponse>() {
            @Override
            public void onSuccess(ScoreDetailResponse response) {
                // Responses that arrive after the screen starts closing are ignored, so no adapter
                // or view work is done on a finishing activity.
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    mAdapter.setTotal(response.response.getModule().total);
                    mAdapter.fillLazyData(response.response.getModule().rows);
                    loadFinish(null);
                }
                loadFinish(response.getErrorMessage());
            }

            @Override
            public void onError(HError error) {
                // The adapter is told about the failure before the refresh is finished, which lets
                // it handle the failed page itself.
                mAdapter.onLazyDataError();
                loadFinish(error.getErrorMsg());
            }
        });

    }

    public class ScoreDetailAdapter extends LazyLoadListAdapter<ScoreEntity> {

        public ScoreDetailAdapter(Context context, LazyLoadListView lazyListView) {
            super(context, lazyListView);
        }

        /**
         * A recycled view is reused only if it carries a holder in its tag. Otherwise a new score
         * row is inflated and a holder is attached.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScoreEntity scoreEntity = dataSource.get(position);
            ViewHolder holder = null;
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(ScoreDetailActivity.this).inflate(R.layout.score_detail_item, null);
                holder = new ViewHolder();
                holder.mAction = (TextView) convertView.findViewById(R.id.action);
                holder.mDate = (TextView) convertView.findViewById(R.id.date);
                holder.mPoint = (TextView) convertView.findViewById(R.id.score);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mAction.setText(scoreEntity.actionName);
            holder.mDate.setText(ServerTimeUtils.TimeToDisplaySecond(scoreEntity.changeTime));
            // pointType 0 is a gain and pointType 1 is a loss. For example, point 5 with type 0
            // shows "+5" in red, and with type 1 shows "-5" in the completed-task color. Any other
            // type sets neither the text nor the color.
            if (0 == scoreEntity.pointType) {
                holder.mPoint.setText("+" + scoreEntity.point);
                holder.mPoint.setTextColor(getResources().getColor(R.color.red));
            } else if (1 == scoreEntity.pointType) {
                holder.mPoint.setText("-" + scoreEntity.point);
                holder.mPoint.setTextColor(getResources().getColor(R.color.text_task_complete));
            }
            return convertView;
        }
    }

    /**
     * Holds the action, date and score TextViews of one row so getView can refill them without
     * looking them up again.
     */
    public class ViewHolder {
        private TextView mAction, mDate, mPoint;
    }
}
