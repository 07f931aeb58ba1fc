/*
 * Shows a paged, pull-to-refresh list of the users invited by the logged-in user. The adapter
 * calls onPull to refresh and onLazy to load the next page. Both go through loadPublicPageData to
 * getInviteCodeList with a page size of 10. The isOnPull flag travels with each request so the
 * reply goes to the adapter's matching fill or error method. Each row shows the invitee's
 * nickname, mobile number and creation date.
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
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.UserBasicInfo;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.UserListResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 邀请记录列表
 */
public class InvitationRecordActivity extends ActionBarActivity {

    private PtrLazyListView ptrLazyListView;
    private PtrLazyLoadAdapter<UserBasicInfo> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_invitation_record);

        needSession();
        setTitle(getString(R.string.invitation_record));
        initView();
    }

    private void initView(){
        ptrLazyListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list_view);
        adapter = new RecordAdapter(this,ptrLazyListView);
        // Each request asks for 10 rows.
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
        // Starts the first load as soon as the list is attached.
        adapter.resetAndLoad();
    }

    private void loadPageData(int page, int pageSize, final boolean isOnPull) {
        loadPublicPageData(page, pageSize, isOnPull);
    }

    private void loadPublicPageData(int page, int pageSize, final boolean isOnPull) {

        // isOnPull is final so the anonymous listener can read it and route the reply to the pull
        // or lazy path it came from.
        API.getInviteCodeList(InvitationRecordActivity.this, user.getId(), page, pageSize, new SimpleResponseListener<UserListResponse>() {
            @Override
            public void onSuccess(UserListResponse response) {
                // Replies that arrive while the screen is finishing are dropped without touching
                // the adapter.
                if (isFinishing())
                    return;

                if (response.isSuccess()) {
                    onDataSuccess(response, isOnPull);
                } else {
                    toastIfResumed(response.getErrorMessage());
                    onDataError(isOnPull);
                }
            }

            @Override
            public void onError(HError error) {
                // A transport error shows no toast; it only tells the adapter the request failed.
                onDataError(isOnPull);
            }

        });

    }

    /**
     * isRefreshing is the same flag as isOnPull. The total from the response is set before the
     * rows go to the adapter. Pull data goes to fillPullData and paged data to fillLazyData.
     */
    private void onDataSuccess(UserListResponse response, boolean isRefreshing) {
        if (response.isSuccess()) {
            adapter.setTotal(response.response.getModule().total);
            if (isRefreshing) {
                adapter.fillPullData(response.response.getModule().rows);
            } else {
                adapter.fillLazyData(response.response.getModule().rows);
            }
        } else {
            onDataError(isRefreshing);
        }
    }

    /**
     * Calls the adapter's error method that matches the kind of load that failed.
     */
    private void onDataError(boolean isRefreshing) {
        if (isRefreshing) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }

    /**
     * Holds the three text views of a row so recycled rows skip findViewById.
     */
    public class ViewHolder{
        private TextView tv_nickname,tv_phone,tv_time;
    }

    public class RecordAdapter extends PtrLazyLoadAdapter<UserBasicInfo>{

        public RecordAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // This local user is the invitee for this row and hides the activity's session user
            // inside getView.
            final UserBasicInfo user = dataSource.get(position);
            // A recycled view is reused only if it carries a holder tag; otherwise a new row is
            // inflated and tagged.
            if(convertView == null || convertView.getTag() == null){
                convertView = LayoutInflater.from(InvitationRecordActivity.this).inflate(R.layout.item_invitation_record_list, null);
                holder = new ViewHolder();
                holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Empty values are written as blank text so a recycled row never keeps the previous
            // invitee's data.
            if(!TextUtils.isEmpty(user.nickName)){
                holder.tv_nickname.setText(user.nickName);
            }else{
                holder.tv_nickname.setText("");
            }

            if(!TextUtils.isEmpty(user.mobile)){
                holder.tv_phone.setText(user.mobile);
            }else{
                holder.tv_phone.setText("");
            }

            if(!TextUtils.isEmpty(String.valueOf(user.createDate))){
                // createDate is read as epoch milliseconds and shown as year-month-day in the
                // device's default time zone.
                holder.tv_time.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.createDate)));
            }
            return convertView;
        }
    }
}
