/*
 * Shows the official replies for one clue as a simple list, each row with its creation time and
 * reply text. onCreate reads the clue id from the arguments. Each onCreateView reuses one ListView
 * and adapter and calls loadStepData, which requests the replies when a network is available. A
 * successful non-empty result replaces the adapter's list, and errors are shown as toasts while
 * the activity is still running.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rey.material.widget.ListView;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.InformationOfficialReply;
import com.aldelin.volunteer.hexi.api.response.InformationOfficialReplyListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 线索官方回复
 */
public class ClueOfficialReplyFragment extends ScrollableFragment {

    public static ClueOfficialReplyFragment newInstance(long clueId) {
        ClueOfficialReplyFragment fragment = new ClueOfficialReplyFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("clue_id", clueId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private long clueId;

    /**
     * Kept between view recreations together with adapter; onCreateView creates both only on its
     * first call.
     */
    ListView listView;

    private OfficialReplyAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clueId = getArguments().getLong("clue_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (listView == null) {
            // Inflated with container supplying layout params but not attached (false), since
            // onCreateView must return an unattached view.
            listView = (ListView) inflater.inflate(R.layout.fragment_clue_official_reply, container, false);
            adapter = new OfficialReplyAdapter(getActivity(), null);
            listView.setAdapter(adapter);
        } else if (listView.getParent() != null) {
            ((ViewGroup) listView.getParent()).removeView(listView);
        }
        // Runs on every onCreateView, so the replies are requested again each time the view is
        // recreated.
        loadStepData();
        return listView;
    }

    private void loadStepData() {
        // Without a network no request is made and the user sees no message.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            API.getOfficialListNew(getActivity(), String.valueOf(clueId), new SimpleResponseListener<InformationOfficialReplyListResponse>() {
                @Override
                public void onSuccess(InformationOfficialReplyListResponse response) {
                    // Results are dropped once the activity is gone or finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (response.isSuccess()) {
                            ArrayList<InformationOfficialReply> list = response.response.getModule();
                            // A null or empty list leaves the previous data in place instead of
                            // clearing the list.
                            if (list != null && !CollectionUtils.isEmpty(list)) {
                                adapter.setNewData(list);
                            }

                        } else {
                            ToastUtil.toast(getActivity(), response.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(HError error) {
                    super.onError(error);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ToastUtil.toast(getActivity(), error.getErrorMsg());
                    }
                }
            });
        }
    }

    @Override
    public View getScrollableView() {
        return listView;
    }


    static class ViewHolder {

        TextView tvTime;
        TextView tvContent;

        public ViewHolder(View v) {
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            tvContent = (TextView) v.findViewById(R.id.tv_content);
        }
    }

    /**
     * A plain BaseAdapter over a list that starts as null; getCount treats null as zero rows.
     */
    static class OfficialReplyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<InformationOfficialReply> data;

        public OfficialReplyAdapter(Context context, List<InformationOfficialReply> data) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        /**
         * Replaces the list reference itself and refreshes the view.
         */
        public void setNewData(List<InformationOfficialReply> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public void clearData() {
            data.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public InformationOfficialReply getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_official_reply_list, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            InformationOfficialReply item = getItem(position);
            // createDate is passed to the Date constructor and formatted with TimeUtils.format for
            // display.
            String time = TimeUtils.format(new Date(item.createDate));
            holder.tvTime.setText(time);
            holder.tvContent.setText(item.officialreply);
            return convertView;
        }
    }

}
