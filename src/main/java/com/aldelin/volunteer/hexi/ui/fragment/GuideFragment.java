/*
 * Lists service guides for the user's area page by page. Pull-to-refresh and load-more both go
 * through loadPublicPageData and differ only in the isOnPull flag. That flag rides through the
 * response callbacks, so onDataSuccess and onDataError call the matching pull or lazy method of
 * the adapter. Tapping a row fetches the full guide by id and opens GuideDetailActivity with it
 * under the "data" extra.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.ServiceGuide;
import com.aldelin.volunteer.hexi.api.entity.ServiceGuideListResponse;
import com.aldelin.volunteer.hexi.api.entity.ServiceGuideVoResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.ui.activity.GuideDetailActivity;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;

public class GuideFragment extends Fragment {


    private PtrLazyListView ptrLazyListView;
    private PtrLazyLoadAdapter<ServiceGuide> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and adapter are rebuilt on every onCreateView with 15 rows per page, and no
        // rows are kept from an earlier view, so each view creation loads again from the start.
        View view = inflater.inflate(R.layout.simple_prtlazy_listview, null);
        ptrLazyListView = (PtrLazyListView) view.findViewById(R.id.ptr_lazy_list_view);
        adapter = new GuideAdapter(getActivity(), ptrLazyListView);
        adapter.setPageSize(15);
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onPull(int page, int pageSize) {
                loadPublicPageData(page, pageSize, true);
            }

            @Override
            public void onLazy(int page, int pageSize) {
                loadPublicPageData(page, pageSize, false);
            }
        });
        ptrLazyListView.setAdapter(adapter);
        adapter.resetAndLoad();

        // A tap opens nothing by itself: the detail is fetched first, and the activity starts only
        // if the answer succeeds and the fragment is still attached to an activity. A failed
        // answer does nothing, and no onError is overridden here.
        ptrLazyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServiceGuide re = adapter.getItem(position);
                API.getServiceGuideById(getActivity(), re.id.toString(), new SimpleResponseListener<ServiceGuideVoResponse>() {
                    @Override
                    public void onSuccess(ServiceGuideVoResponse response) {
                        if (response.isSuccess() && getActivity() != null) {
                            Intent intent = new Intent(getActivity(), GuideDetailActivity.class);
                            intent.putExtra("data", response.response.getModule());
                            getActivity().startActivity(intent);
                        }
                    }

                });
            }
        });
        return view;
    }

    /**
     * The department number is read from the application's area entity on each request, so a
     * change of area applies from the next page that is loaded.
     */
    private void loadPublicPageData(final int page, int pageSize, final boolean isOnPull) {
        // A network error ends the adapter's loading state as a failed answer does.
        API.getServiceGuideList(getActivity(), App.getApplication().getAreaSpecialEntity().departmentNo, page, pageSize, new SimpleResponseListener<ServiceGuideListResponse>() {
            @Override
            public void onSuccess(ServiceGuideListResponse response) {
                onDataSuccess(response, isOnPull);
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                onDataError(isOnPull);
            }
        });
    }

    /**
     * A failed answer is handled like a network error: the pull or lazy load ends in the error
     * state instead of receiving rows.
     */
    private void onDataSuccess(ServiceGuideListResponse response, boolean isOnPull) {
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

    /**
     * Pull requests end with onPullDataError and load-more requests with onLazyDataError, chosen
     * by the flag the request carried.
     */
    private void onDataError(boolean isOnPull) {
        if (isOnPull) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }

    class GuideAdapter extends PtrLazyLoadAdapter<ServiceGuide> {
        public GuideAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            ServiceGuide serviceGuide = getItem(position);
            // The msg and image views are hidden once, at inflation, and nothing in this adapter
            // shows them again, so each row displays only the title.
            if (convertView == null || convertView.getTag() == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_notice_list, null);
                mHolder = new ViewHolder();
                mHolder.title = (TextView) convertView.findViewById(R.id.title);
                mHolder.msg = (TextView) convertView.findViewById(R.id.msg);
                mHolder.msg.setVisibility(View.GONE);
                mHolder.img = (ImageView) convertView.findViewById(R.id.image);
                mHolder.img.setVisibility(View.GONE);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.title.setText(serviceGuide.serviceTitle);
            mHolder.msg.setText(ServerTimeUtils.TimeToDisplay(serviceGuide.updateDate));

            return convertView;
        }
    }

    class ViewHolder {
        TextView title, msg;
        ImageView img;
        RadioButton shi_cout;
        TextView line1, line2;
        RadioGroup mTabGroup;
        RadioButton all_cout;
    }
}
