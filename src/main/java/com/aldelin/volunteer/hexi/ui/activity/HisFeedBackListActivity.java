/*
 * Shows the signed-in user's past feedback as a paged pull-to-refresh list, ten items per page.
 * The adapter calls onPull to refresh and onLazy to fetch a further page, and both go through
 * loadPageData to the API together with the user's mobile number. The isOnPull flag routes each
 * reply back to fillPullData or fillLazyData, or to the matching error call. Each row shows the
 * feedback text, its time and a replied marker. Tapping a row opens HisFeedBackListDetailActivity
 * with that feedback's id.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.HisFeedBack;
import com.aldelin.volunteer.hexi.api.entity.HisFeedBackVo;
import com.aldelin.volunteer.hexi.api.response.HisFeedBackListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;

/**
 * 历史反馈列表
 */
public class HisFeedBackListActivity extends ActionBarActivity {

    private PtrLazyLoadAdapter<HisFeedBackVo> adapter;
    private PtrLazyListView ptrLazyListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // needSession runs before the list is built; the request in loadPublicPageData later reads
        // the mobile number from user.
        needSession();
        setContentView(R.layout.activity_list_his_feed_back);
        setTitle(R.string.feed_back);

        ptrLazyListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list_view);
        adapter = new FeedbackAdapter(this, ptrLazyListView);
        adapter.setPageSize(10);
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
        // Called last, after the page listener is set and the adapter is attached to the list, so
        // any load it starts reaches loadPageData and the visible list.
        adapter.resetAndLoad();
    }

    private void loadPageData(int page, int pageSize, boolean isOnPull) {

        loadPublicPageData(page, pageSize, isOnPull);
    }

    /**
     * isOnPull is final because the anonymous listener captures it to choose which adapter method
     * to call back.
     */
    private void loadPublicPageData(int page, int pageSize, final boolean isOnPull) {
        API.getHisFeedBackList(this,user.getMobile(),
                page, pageSize, new SimpleResponseListener<HisFeedBackListResponse>() {
                    @Override
                    public void onSuccess(HisFeedBackListResponse response) {
                        // A reply that arrives after the activity has started finishing is dropped
                        // without touching the adapter; onError below has no such check.
                        if (!isFinishing()) {
                            if (response.isSuccess()) {
                                onDataSuccess(response, isOnPull);
                            } else {
                                // A server-side failure shows the server's message and then makes
                                // the same adapter error call as a network failure.
                                toastIfResumed(response.getErrorMessage());
                                onDataError(isOnPull);
                            }
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        onDataError(isOnPull);
                    }
                });
    }

    private void onDataSuccess(HisFeedBackListResponse response, boolean isOnPull) {
        if (response.isSuccess()) {
            // The total is set before the rows are handed over, so the adapter has the overall
            // count when it takes the new page.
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

    public class FeedbackAdapter extends PtrLazyLoadAdapter<HisFeedBackVo> {
        public FeedbackAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HisFeedBackVo hisFeedBackVo = getItem(position);
            final ViewHolder holder;
            // A recycled view without a tag is treated like no view at all, and a new row is
            // inflated.
            if (convertView == null || convertView.getTag() == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_list_his_feed_back_item, null);
                holder = new ViewHolder();
                holder.feedback_content = (TextView) convertView.findViewById(R.id.feedback_content);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.is_answer = (Button) convertView.findViewById(R.id.is_answer);
                holder.ll_feedback = (LinearLayout) convertView.findViewById(R.id.ll_feedback);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HisFeedBack hisFeedBack = hisFeedBackVo.userFeedBack;
            if (hisFeedBack != null) {
                // createDate is formatted as year-month-day hour:minute.
                holder.time.setText(TimeUtils.parse(hisFeedBack.createDate,"yyyy-MM-dd HH:mm"));
                holder.feedback_content.setText(hisFeedBack.advice);
                final String isReply = hisFeedBack.isReply;
                // An isReply of "1" shows the replied button and "0" hides it; null, empty or any
                // other value leaves whatever visibility the recycled row last had.
                if (!StringUtils.isEmpty(isReply)&&isReply.equals("1")){
                    holder.is_answer.setVisibility(View.VISIBLE);
                }else if (!StringUtils.isEmpty(isReply)&&isReply.equals("0")){
                    holder.is_answer.setVisibility(View.GONE);
                }

            }

            // A new listener is made on each bind so the row carries the id of the item it now
            // shows; when userFeedBack is null the id is null, and the detail screen opens with no
            // id extra.
            FeedBackOnClick onClick=new FeedBackOnClick();
            onClick.setId(hisFeedBack != null ? hisFeedBack.id : null);
            holder.ll_feedback.setOnClickListener(onClick);
            return convertView;
        }
    }

    /**
     * Holds one row's views; getView stores it in the row's tag.
     */
    class ViewHolder {
        TextView feedback_content;
        TextView time;
        Button is_answer;
        LinearLayout ll_feedback;
    }

    class FeedBackOnClick implements View.OnClickListener {
        private String id;

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View view) {
            HisFeedBackListDetailActivity.start(HisFeedBackListActivity.this, id);
        }
    }
}
