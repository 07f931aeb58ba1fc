/*
 * Lists the signed-in user's points-exchange records, ten per page, with pull-to-refresh and
 * load-on-scroll. Both adapter callbacks go through loadPageData to one API request keyed by the
 * user id and the department number of the app's selected area, carrying whether the page came
 * from a pull. A successful page sets the adapter total and then fills pull or lazy data; a failed
 * one reports to the adapter method for that kind of load. The inner adapter renders each record's
 * image, name, time, quantity, pickup code and state.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.ExchangeRecord;
import com.aldelin.volunteer.hexi.api.entity.RecoreVo;
import com.aldelin.volunteer.hexi.api.response.RecoreVoListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

/**
 * 积分商城兑换记录
 */
public class ScoreMallRecordListActivity extends ActionBarActivity {
    private PtrLazyListView    ptrLazyListView;
    private PtrLazyLoadAdapter<RecoreVo> adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setContentView(R.layout.activity_score_mall_record);
        setTitle(R.string.exchange_record);
        initView();
    }

    private void initView() {
        ptrLazyListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list_view);
        adapter = new ScoreMallRecordAdapter(this, ptrLazyListView);
        // Page size handed back to the listener as pageSize for every request.
        adapter.setPageSize(10);
        adapter.setOnPtrLazyLoadPagerListener(
                new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
                    // Pull-to-refresh path; the true flag later selects fillPullData or
                    // onPullDataError once the reply arrives.
                    @Override public void onPull(int curPageIndex, int pageSize) {
                        loadPageData(curPageIndex, pageSize,
                                true);
                    }

                    // Lazy-load path; the false flag selects fillLazyData or onLazyDataError.
                    @Override public void onLazy(int
                                                        curPageIndex, int pageSize) {
                        loadPageData(curPageIndex, pageSize, false);
                    }
                });
        ptrLazyListView.setAdapter(adapter);
        // Starts the first load as soon as the adapter is attached to the list.
        adapter.resetAndLoad();
    }

    /**
     * Single entry point for both load kinds; it forwards unchanged to loadPublicPageData.
     */
    private void loadPageData(int curPageIndex, int pageSize, boolean isPull) {
            loadPublicPageData(curPageIndex, pageSize, isPull);
    }

    /**
     * isPull is final so the anonymous listener can route the reply to the matching adapter
     * method.
     */
    private void loadPublicPageData(int curPageIndex, int pageSize, final boolean isPull) {
        API.getExchangeRecordList(this, Long.parseLong(user.getId()), curPageIndex, pageSize,
                App.getApplication().getAreaSpecialEntity().departmentNo,new SimpleResponseListener<RecoreVoListResponse>() {
                            @Override public void onSuccess(RecoreVoListResponse response) {
                                // A finishing activity ignores the reply, leaving the adapter as
                                // it was.
                                if (!isFinishing()) {
                                    if (response.isSuccess()) {
                                        onDataSuccess(response, isPull);
                                    } else {
                                        toastIfResumed(response.getErrorMessage());
                                        onDataError(isPull);
                                    }
                                }
                            }

                            // Network errors are not shown to the user; only the adapter is told
                            // the load failed.
                            @Override public void onError(HError error) {
                                onDataError(isPull);
                            }
                        }
                );
    }

    /**
     * Sets the adapter total before adding rows. The isSuccess check repeats the caller's, sending
     * an unsuccessful response to onDataError.
     */
    private void onDataSuccess(RecoreVoListResponse response, boolean on_pull) {
        if (response.isSuccess()) {
            adapter.setTotal(response.response.getModule().total);
            if (on_pull) {
                adapter.fillPullData(response.response.getModule().rows);
            } else {
                adapter.fillLazyData(response.response.getModule().rows);
            }

        } else {
            onDataError(on_pull);
        }
    }

    /**
     * Reports the failure to the adapter method matching the load kind.
     */
    private void onDataError(boolean on_pull) {
        if (on_pull) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }

    public class ScoreMallRecordAdapter extends PtrLazyLoadAdapter<RecoreVo> {
        public ScoreMallRecordAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        /**
         * Reuses a tagged row view when possible; a view without a ViewHolder tag is inflated
         * fresh and its holder stored as the tag. Image placeholders are set once per inflation,
         * and a null thumbnail URL falls back to the same loading image.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            RecoreVo recoreVo = dataSource.get(position);
            ViewHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(ScoreMallRecordListActivity.this).inflate(
                        R.layout.item_score_mall_record_list, null);
                holder = new ViewHolder();

                holder.image = (RemoteImageView) convertView.findViewById(R.id.record_image);
                holder.image.setDefaultImageResource(R.drawable.default_image_loading);
                holder.image.setErrorImageResource(R.drawable.default_image_loading);
                holder.name = (TextView) convertView.findViewById(R.id.record_name);
                holder.number = (TextView) convertView.findViewById(R.id.record_number);
                holder.state = (TextView) convertView.findViewById(R.id.record_state);
                holder.code = (TextView) convertView.findViewById(R.id.record_code);
                holder.time = (TextView) convertView.findViewById(R.id.record_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (recoreVo.androidThumbnailImgUrl != null) {
                holder.image.setImageUri(recoreVo.androidThumbnailImgUrl);
            } else {
                holder.image.setImageResource(R.drawable.default_image_loading);
            }
            holder.name.setText(recoreVo.exchangeRecord.goodsName);
            // Formats the exchange date twice, as a date and as a short time, into the
            // record_time_format string.
            holder.time.setText(ScoreMallRecordListActivity.this.getResources().getString(R.string.record_time_format,
                    ServerTimeUtils.DateToDisplay(recoreVo.exchangeRecord.exchangeDate),
                    ServerTimeUtils.TimeToDisplayShort(recoreVo.exchangeRecord.exchangeDate)));
            // goodsType 0: card, 1: physical goods
            if (recoreVo.exchangeRecord.goodsType == 0) {
                holder.number.setVisibility(View.GONE);
                holder.code.setVisibility(View.GONE);
            } else if (recoreVo.exchangeRecord.goodsType == 1) {
                // Goods records show the quantity as "X" plus the count, e.g. "X3".
                holder.number.setVisibility(View.VISIBLE);
                holder.number.setText("X" + recoreVo.exchangeRecord.exchangeNum);
                // The pickup code and its expiry date appear only while the record is in
                // STATE_APPLY.
                if (recoreVo.exchangeRecord.exchangeState == ExchangeRecord.STATE_APPLY){
                    holder.code.setVisibility(View.VISIBLE);
                    holder.code.setText(ScoreMallRecordListActivity.this.getResources().getString(R.string.record_code_format,
                            recoreVo.exchangeRecord.exchangeCode,ServerTimeUtils.DateToDisplay2(recoreVo.exchangeRecord.exchangeOverDate)));
                } else {
                    holder.code.setVisibility(View.GONE);
                }
            }
            // Any state other than success or failure, including STATE_APPLY, shows the apply
            // text.
            switch (recoreVo.exchangeRecord.exchangeState) {
                case ExchangeRecord.STATE_SUCCESS:
                    holder.state.setText(R.string.record_state_success);
                    break;
                case ExchangeRecord.STATE_FAILED:
                    holder.state.setText(R.string.record_state_failed);
                    break;
                default:
                    holder.state.setText(R.string.record_state_apply);
                    break;
            }
            return convertView;
        }
    }

    /**
     * Caches a row's views so getView avoids repeated findViewById calls on reused rows.
     */
    public class ViewHolder {
        private RemoteImageView image;
        private TextView name;
        private TextView number;
        private TextView state;
        private TextView code;
        private TextView time;
    }
}
