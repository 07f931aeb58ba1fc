/*
 * Shows a paged list of operation notices for one department number and opens a notice's detail
 * screen when a row is tapped. The department number is worked out in refreshIfNeed, which runs on
 * resume and on area-change events while resumed; when it changes, the adapter is reset and
 * reloads. The adapter's pull and lazy callbacks request a page from the API, and the result fills
 * the adapter through the pull or the lazy path. On pause the adapter's rows are copied into a
 * snapshot, which a recreated view shows again at once.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.NoticeVo;
import com.aldelin.volunteer.hexi.api.response.NoticeVoListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventAreaChange;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.OperationNoticeDetailActivity;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NoticeFragment extends ActionBarFragment {
    /**
     * Department number of the rows currently loaded, and the one each page request uses. It
     * starts null, so the first resume with any non-empty department number (area or user) differs
     * from it and triggers a load.
     */
    private String mDepartmentNo;
    private PtrLazyListView ptrLazyListView;
    private PtrLazyLoadAdapter<NoticeVo> adapter;
    /**
     * Snapshot of the adapter rows taken in onPause. It is empty on first creation, so a new view
     * starts with no rows until the pull load returns.
     */
    private List<NoticeVo> mDataSource = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //允许接收事件
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.notice);
        // The left action bar button is hidden only when MainActivity hosts this fragment; other
        // hosts keep it.
        if (getActivity() instanceof MainActivity) {
            getActionBarHost().getLeftBtn().setVisibility(View.INVISIBLE);
        }
        ptrLazyListView = (PtrLazyListView) view.findViewById(R.id.ptr_lazy_list_view);
        adapter = new NoticeAdapter(getContext(), ptrLazyListView);
        adapter.setPageSize(15);
        // Both callbacks reach the same request; the boolean decides whether results and errors go
        // to the adapter's pull or lazy handling.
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
        ptrLazyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is resolved through the adapter, so the row tapped maps to the
                // NoticeVo the adapter bound there.
                NoticeVo notice = adapter.getItem(position);
                OperationNoticeDetailActivity.launch(getActivity(), notice.id);
            }
        });
        // Refills a recreated view from the snapshot before onResume decides whether a reload is
        // needed; with an unchanged department number these rows stay as they are.
        adapter.fillPullData(mDataSource);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshIfNeed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing first replaces the snapshot instead of appending to it, so repeated pauses do
        // not duplicate rows.
        mDataSource.clear();
        mDataSource.addAll(adapter.getList());
    }

    private void refreshIfNeed() {
        String departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        // Three cases. A null area department with a known user department falls back to the
        // user's own department and resets and reloads when it changed. An empty area department
        // clears the list and shows the pull error state. A changed non-empty value resets and
        // reloads, and the same value as before does nothing.
        if (departmentNo == null && user.getDepartmentNo() != null) {
            // 区域部门编号为空时，部门编号就用用户的
            if (!user.getDepartmentNo().equals(mDepartmentNo)) {
                mDepartmentNo = user.getDepartmentNo();
                adapter.resetAndLoad();
            }
        } else if (TextUtils.isEmpty(departmentNo)) {
            mDepartmentNo = departmentNo;
            adapter.reset();
            adapter.onPullDataError();
        } else if (!departmentNo.equals(mDepartmentNo)) {
            mDepartmentNo = departmentNo;
            adapter.resetAndLoad();
        }
    }

    private void loadPageData(int page, int pageSize, boolean isOnPull) {
        loadPublicPageData(page, pageSize, isOnPull);
    }


    private void loadPublicPageData(int page, int pageSize, final boolean isOnPull) {
        // The department number is read when the request is sent, so a page requested after a
        // reset uses the new value.
        String departmentNo = mDepartmentNo;
        API.getOperationNoticeList(getActivity(), departmentNo, page, pageSize,
                new SimpleResponseListener<NoticeVoListResponse>() {

                    @Override
                    public void onSuccess(NoticeVoListResponse response) {
                        // While isFinishing() is true the response is dropped and the adapter is
                        // left untouched.
                        if (!isFinishing()) {
                            if (response.isSuccess()) {
                                onDataSuccess(response, isOnPull);
                            } else {
                                ToastUtil.toast(getActivity(), response.getErrorMessage());
                                onDataError(isOnPull);
                            }
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        // A transport error shows a toast and also ends the pull or lazy state. A
                        // non-success response in onSuccess does the same.
                        super.onError(error);
                        ToastUtil.toast(getActivity(), error.getErrorMsg());
                        onDataError(isOnPull);
                    }
                });

    }

    private void onDataSuccess(NoticeVoListResponse response, boolean isOnPull) {
        if (response.isSuccess()) {
            // The total from the response module is set on every successful page, both pull and
            // lazy, before that page's rows are added.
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

    /**
     * Sends the failure to the handler that matches the request kind, so only the pull state or
     * only the lazy state is ended.
     */
    private void onDataError(boolean isOnPull) {
        if (isOnPull) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_notice;
    }

    public class NoticeAdapter extends PtrLazyLoadAdapter<NoticeVo> {
        private int imageWidth;

        public NoticeAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
            Resources res = context.getResources();
            // Row image width is the screen width minus the w20 dimension on each side; for
            // example, a 1080 px screen with w20 at 30 px gives 1020 px.
            imageWidth = res.getDisplayMetrics().widthPixels - 2 * res.getDimensionPixelSize(R.dimen.w20);
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final NoticeVo noticeVo = getItem(position);
            ViewHolder viewHolder;
            // A recycled view without a ViewHolder tag is handled like a missing one and a fresh
            // row is inflated, so the cast in the else branch only sees tagged views.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_notice_fargment_list, null);
                viewHolder = new ViewHolder();
                viewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.mContent = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.mImage = (RemoteImageView) convertView.findViewById(R.id.iv_image);
                viewHolder.mImage.setErrorImageResource(0);
                viewHolder.mImage.setDefaultImageResource(0);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.mTitle.setText(noticeVo.title);
            viewHolder.mTime.setText(ServerTimeUtils.DateToDisplay(noticeVo.publishDate));
            // Content and image are set to GONE on every bind, so each row, recycled or new, shows
            // only title and publish time.
            viewHolder.mContent.setVisibility(View.GONE);
            viewHolder.mImage.setVisibility(View.GONE);

            return convertView;
        }

        /**
         * Sets the image width to imageWidth and scales the height to keep the source aspect
         * ratio, using integer division. For example, an 800×600 source with imageWidth 1020 gives
         * 1020*600/800 = 765. If either source size is zero or negative, the layout is left
         * unchanged.
         */
        private void updateImageHeight(ImageView image, int imgWidth, int imgHeight) {
            if (imgWidth > 0 && imgHeight > 0) {
                ViewGroup.LayoutParams lp = image.getLayoutParams();
                lp.width = imageWidth;
                lp.height = (imageWidth * imgHeight / imgWidth);
                image.setLayoutParams(lp);
            }
        }

    }

    @Subscribe
    public void onEventMainThread(EventAreaChange event) {
        // When the fragment is not resumed, the change is picked up later because onResume also
        // calls refreshIfNeed.
        if (isResumed()) {
            refreshIfNeed();
        }
    }

    /**
     * Row views found once at inflation and kept in the row's tag, so a rebind sets text and
     * visibility without looking the views up again.
     */
    class ViewHolder {
        private TextView mTitle, mTime, mContent;

        private RemoteImageView mImage;

    }

}
