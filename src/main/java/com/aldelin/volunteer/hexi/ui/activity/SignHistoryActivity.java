package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.response.SignHistory;
import com.aldelin.volunteer.hexi.api.response.SignHistoryResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;

/**
 * 签到记录: the user's sign-ins, each with its sign-in and sign-off time and the place's name.
 */
public class SignHistoryActivity extends ActionBarActivity {

    private PtrLazyLoadAdapter<SignHistory> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setContentView(R.layout.simple_prtlazy_listview);
        setTitle(R.string.sign_history);
        PtrLazyListView ptrLazyListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list_view);
        adapter = new SignHistoryAdapter(this, ptrLazyListView);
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
        adapter.resetAndLoad();
    }

    private void loadPageData(int page, int pageSize, final boolean isOnPull) {
        API.getSignHistory(this, user.getId(), page, pageSize, new SimpleResponseListener<SignHistoryResponse>() {
            @Override
            public void onSuccess(SignHistoryResponse response) {
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    adapter.setTotal(response.response.getModule().total);
                    if (isOnPull) {
                        adapter.fillPullData(response.response.getModule().rows);
                    } else {
                        adapter.fillLazyData(response.response.getModule().rows);
                    }
                } else {
                    toastIfResumed(response.getErrorMessage());
                    onDataError(isOnPull);
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                onDataError(isOnPull);
            }
        });
    }

    private void onDataError(boolean isOnPull) {
        if (isOnPull) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }

    class ViewHolder {
        TextView signTime;
        TextView signAddr;
    }

    public class SignHistoryAdapter extends PtrLazyLoadAdapter<SignHistory> {

        public SignHistoryAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SignHistory item = getItem(position);
            ViewHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_sign_history, null);
                holder = new ViewHolder();
                holder.signTime = (TextView) convertView.findViewById(R.id.signTime);
                holder.signAddr = (TextView) convertView.findViewById(R.id.signAddr);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A sign-in not yet signed off has no sign-off time.
            if (TextUtils.isEmpty(item.signOffDate)) {
                holder.signTime.setText(item.signInDate);
            } else {
                holder.signTime.setText(getString(R.string.sign_history_time, item.signInDate, item.signOffDate));
            }
            holder.signAddr.setText(item.rangeName);
            return convertView;
        }
    }
}
