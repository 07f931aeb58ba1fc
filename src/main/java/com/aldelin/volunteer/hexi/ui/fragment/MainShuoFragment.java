/*
 * Shows the paged recommendation list for a department under a titled action bar. Pull-to-refresh
 * and load-more both go through loadPageData to loadPublicPageData, with the department number
 * taken from the "departmentNo" argument. In onPause the loaded rows are copied into mDataSource.
 * When the view is created again, those rows are handed back to the adapter as pull data instead
 * of starting a new load. Each row shows the first image attachment, a title or the content text,
 * the publisher and the publish date.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AttachFile;
import com.aldelin.volunteer.hexi.api.entity.Information;
import com.aldelin.volunteer.hexi.api.entity.RecommentEntity;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.WonderfulResponse;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

public class MainShuoFragment extends ActionBarFragment {


    private PtrLazyListView ptrLazyListView;
    private PtrLazyLoadAdapter<RecommentEntity> adapter;
    /**
     * onCreate sets this from the application's area, then onCreateView replaces it with the
     * "departmentNo" argument. The paging listener reads the field when each request is made.
     */
    private String mDepartmentNo;
    /**
     * Holds the adapter's rows from the last onPause. It outlives the view, so a re-created view
     * can refill from it.
     */
    private List<RecommentEntity> mDataSource = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDepartmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.task);
        // getArguments() is dereferenced here, so the fragment must be created with an arguments
        // bundle.
        mDepartmentNo = getArguments().getString("departmentNo");
        // INVISIBLE rather than GONE, so the hidden left button still takes its place in the bar.
        getActionBarHost().getLeftBtn().setVisibility(View.INVISIBLE);

        ptrLazyListView = (PtrLazyListView) view.findViewById(R.id.ptr_lazy_list_view);
        adapter = new RecommendAdapter(getContext(), ptrLazyListView);
        adapter.setPageSize(10);
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onPull(int page, int pageSize) {
                loadPageData(page, pageSize, true, mDepartmentNo);
            }

            @Override
            public void onLazy(int page, int pageSize) {
                loadPageData(page, pageSize, false, mDepartmentNo);
            }
        });
        ptrLazyListView.setAdapter(adapter);

        ptrLazyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //  当前点击的数据
                RecommentEntity re = (RecommentEntity) adapter.getItem(position);
                if (re != null) {
                    Toast.makeText(getActivity(), "请选择照片", Toast.LENGTH_LONG).show();

                }
            }
        });

        // Rows saved by onPause go back in one fillPullData call instead of a reload. For example,
        // 25 saved rows are shown again without any request.
        if (mDataSource == null || mDataSource.size() == 0) {
            adapter.resetAndLoad();
        } else {
            adapter.fillPullData(mDataSource);
        }


        return view;
    }

    public class RecommendAdapter extends PtrLazyLoadAdapter<RecommentEntity> {

        public RecommendAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_recommend_new, null);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            RecommentEntity item = getItem(position);

            ArrayList<AttachFile> imgAttachFiles = item.imgAttachFiles;
            // Only the first attachment is shown. A null or empty list hides the image view, so a
            // recycled row does not show the previous item's picture.
            if (imgAttachFiles != null && imgAttachFiles.size() > 0) {
                mHolder.attachFile.setVisibility(View.VISIBLE);
                mHolder.attachFile.setImageUri(imgAttachFiles.get(0).physicsFullFileName);
            } else {
                mHolder.attachFile.setVisibility(View.GONE);
            }

            String title = item.title;
            // Clue and topic items, and items with an empty title, show contentText in the title
            // view; other types show their title.
            if (!TextUtils.isEmpty(title) && item.infoType != Information.INFOTYPE_CLUE && item.infoType != Information.INFOTYPE_TOPIC) {
                mHolder.title.setText(title);
            } else {
                mHolder.title.setText(item.contentText);
            }
            setUserView(mHolder, item.nickName, item.headerUrl, item.certifiedType);
            setInformationView(mHolder, item.infoType, item.publishDate, item.state, item.reSubmit);

            // Set on every bind, so the stored position matches the current item even when the row
            // view is recycled.
            mHolder.listitem.setTag(R.id.position, position);


            return convertView;
        }

    }

    private void setInformationView(ViewHolder mHolder, int infoType, long publishDate, int state, int reSubmit) {
        mHolder.publicTime.setText(ServerTimeUtils.DateToDisplay(publishDate));
    }

    /**
     * An empty nickname hides both the head and the nickname. Otherwise both are shown, with the
     * default head image when headerUrl is empty, and the certification badge only for a positive
     * certifiedType.
     */
    private void setUserView(ViewHolder mHolder, String nickName, String headerUrl, int certifiedType) {
        if (TextUtils.isEmpty(nickName)) {
            mHolder.userHead.setVisibility(View.GONE);
            mHolder.userNick.setVisibility(View.GONE);
        } else {
            mHolder.userHead.setVisibility(View.VISIBLE);
            mHolder.userNick.setVisibility(View.VISIBLE);
            mHolder.userNick.setText(nickName);

            if (TextUtils.isEmpty(headerUrl)) {
                mHolder.userHead.setImageResource(R.drawable.icon_default_user_head);
            } else {
                mHolder.userHead.setImageUri(headerUrl);
            }
            if (certifiedType > 0) {
                mHolder.authentication.setVisibility(View.VISIBLE);
            } else {
                mHolder.authentication.setVisibility(View.GONE);
            }

        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing first keeps repeated pauses from appending the same rows twice; the copy is
        // taken on every pause.
        mDataSource.clear();
        mDataSource.addAll(adapter.getList());
    }

    private void loadPageData(int page, int pageSize, boolean isOnPull, String departmentNo) {
        // 公共资源
        loadPublicPageData(page, pageSize, isOnPull, departmentNo);
    }

    /**
     * A failed answer shows the server message and ends the load in error, but only while
     * isFinishing() is false. A network error does both regardless.
     */
    private void loadPublicPageData(int page, int pageSize, final boolean isOnPull, String departmentNo) {
        API.getRecommendList(null, departmentNo, page, pageSize, new SimpleResponseListener<WonderfulResponse>() {
            @Override
            public void onSuccess(WonderfulResponse response) {
                if (!isFinishing() && !response.isSuccess()) {
                    ToastUtil.toast(getActivity(), response.getErrorMessage());
                    onDataError(isOnPull);
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                ToastUtil.toast(getActivity(), error.getErrorMsg());
                onDataError(isOnPull);
            }
        });
    }

    /**
     * Ends whichever state the request started, pull or load-more, as its flag says.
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
        return R.layout.fragment_task;
    }

    /**
     * All row children are looked up once, when the row is inflated, and the holder then rides in
     * the row's tag.
     */
    class ViewHolder {
        TextView title, publicTime;
        RemoteImageView attachFile;
        View listitem;
        RemoteImageView userHead;
        View authentication;
        TextView userNick;

        ViewHolder(View v) {
            listitem = v.findViewById(R.id.listitem);
            attachFile = (RemoteImageView) v.findViewById(R.id.iv_attachFile);
            title = (TextView) v.findViewById(R.id.title);
            publicTime = (TextView) v.findViewById(R.id.tv_time);
            userHead = (RemoteImageView) v.findViewById(R.id.user_head);
            authentication = v.findViewById(R.id.user_authentication);
            userNick = (TextView) v.findViewById(R.id.nick);
        }
    }

}
