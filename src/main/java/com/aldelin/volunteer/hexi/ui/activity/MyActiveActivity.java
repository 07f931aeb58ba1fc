/*
 * Lists the user's activity records with paging and pull-to-refresh, and opens a detail screen for
 * a tapped record. onCreate sets a page size of 15, gives the adapter the empty mDataSource
 * through fillPullData, and then calls doLazyLoad. The pager listener sends both pull and lazy
 * requests to loadPublicPageData. Its callbacks fill the adapter or report an error, choosing the
 * pull or lazy variant by isOnPull. Each row shows the title, shortened past 13 characters, and
 * the formatted creation time.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.MyActiveEntity;
import com.aldelin.volunteer.hexi.api.response.MyActiveListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyActiveActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private PtrLazyListView ptrLazyListView;
    private PtrLazyLoadAdapter<MyActiveEntity> adapter;
    /**
     * Stays empty. It is only handed to fillPullData once, so the adapter has a starting list
     * before the first load.
     */
    private List<MyActiveEntity> mDataSource = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_active);
        setTitle("我的活动记录");
        ptrLazyListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list_view);
        adapter = new ActiveAdapter(this, ptrLazyListView);
        adapter.setPageSize(15);
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onPull(int page, int pageSize) {
                loadPageData(page, pageSize, true);
            }

            @Override
            public void onLazy(int page, int pageSize) {
                loadPageData(page, pageSize, false);
            }
        });
        ptrLazyListView.setAdapter(adapter);
        ptrLazyListView.setOnItemClickListener(this);
        // The empty list is filled in before doLazyLoad, after the adapter, its listener and the
        // click listener are all set.
        adapter.fillPullData(mDataSource);
        adapter.doLazyLoad();
    }

    private void loadPageData(int page, int pageSize, boolean isOnPull) {
        loadPublicPageData(page, pageSize, isOnPull);
    }

    private void loadPublicPageData(int page, int pageSize, final boolean isOnPull) {
        // Both the page and the page size from the adapter are sent, together with the current
        // user's id.
        API.getMyActiveList(this, getUser_2().getId(), page, pageSize,
            new SimpleResponseListener<MyActiveListResponse>() {
                @Override
                public void onSuccess(MyActiveListResponse response) {
                    // The finishing check guards only this success path. onError below shows its
                    // toast and resets the adapter without it.
                    if (!isFinishing()) {
                        if (response.isSuccess()) {
                            onDataSuccess(response, isOnPull);
                        } else {
                            MyActiveActivity.this.toastIfResumed(response.getErrorMessage());
                            onDataError(isOnPull);
                        }
                    }

                }

                // Calls the base handler, shows the error message and resets the loading state
                // that matches isOnPull.
                @Override
                public void onError(HError error) {
                    super.onError(error);
                    toastIfResumed(error.getErrorMsg());
                    onDataError(isOnPull);
                }
            });
    }

    /**
     * Sets the total before filling. A pull result goes to fillPullData and a lazy result to
     * fillLazyData.
     */
    private void onDataSuccess(MyActiveListResponse response, boolean isOnPull) {
        if (response.isSuccess()) {
            adapter.setTotal(response.response.getModule().total);
            if (isOnPull) {
                adapter.fillPullData(response.response.getModule().rows);
            } else {
                adapter.fillLazyData(response.response.getModule().rows);
            }
        } else {
            onDataError(isOnPull);
        }
    }

    private void onDataError(boolean isOnPull) {
        if (isOnPull) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped entity is passed to ActiveDetailActivity.launch.
        MyActiveEntity entity = adapter.getItem(position);
        ActiveDetailActivity.launch(this, entity);
    }

    public class ActiveAdapter extends PtrLazyLoadAdapter<MyActiveEntity> {

        /**
         * Screen width minus twice the w20 dimension. For example, a 1080 px wide screen with w20
         * at 30 px gives 1020.
         */
        private int imageWidth;

        public ActiveAdapter(Context context, PtrLazyListView lazyListView) {
            super(context, lazyListView);
            Resources res = context.getResources();
            imageWidth = res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.w20) * 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyActiveEntity myActiveEntity = getItem(position);
            ViewHolder viewHolder;
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(MyActiveActivity.this).inflate(R.layout.item_my_active_list, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            String title = myActiveEntity.title;
            // Titles longer than 13 characters keep their first 13 plus "...". For example, a
            // 20-character title is shown as 16 characters.
            if (title.length() > 13) {
                title = title.substring(0, 13) + "...";
            }
            viewHolder.tvTitle.setText(title);
            // createDate is passed to the Date constructor, which reads it as milliseconds since
            // the epoch.
            viewHolder.tvTime.setText(TimeUtils.format(new Date(myActiveEntity.createDate)));
            return convertView;
        }
    }

    /**
     * Finds both text views once, when a row is inflated. The holder is then kept as the row's
     * tag.
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tvTime;

        public ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
