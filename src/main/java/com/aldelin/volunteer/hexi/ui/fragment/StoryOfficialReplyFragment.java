/*
 * Shows the official replies for one clue as a plain list. newInstance stores the clue id in the
 * arguments, onCreate reads it back, and onCreateView builds or reuses the list and requests the
 * replies. A successful, non-empty response replaces the adapter's data, and each row shows the
 * reply's creation time and text. Failures are shown as toasts. The same ListView is handed to the
 * enclosing scroll container as the scrollable view.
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
 * 问题详情->官方回复
 */
public class StoryOfficialReplyFragment extends ScrollableFragment {

    /**
     * Read from the "clue_id" argument in onCreate and sent as a string to the reply request.
     */
    private long clueId;

    /**
     * Kept across view re-creation, so the list and its adapter are built only once per fragment
     * instance.
     */
    ListView listView;

    private OfficialReplyAdapter adapter;

    /**
     * Arguments survive the system re-creating the fragment, unlike constructor parameters, so the
     * id travels in the Bundle.
     */
    public static StoryOfficialReplyFragment newInstance(long clueId) {
        StoryOfficialReplyFragment storyOfficialReplyFragment = new StoryOfficialReplyFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("clue_id", clueId);
        storyOfficialReplyFragment.setArguments(bundle);
        return storyOfficialReplyFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clueId = getArguments().getLong("clue_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The first view creation inflates the list without attaching it and gives it an adapter
        // with no data; later calls reuse that list.
        if (listView == null) {
            listView = (ListView) inflater.inflate(R.layout.fragment_clue_official_reply, container, false);
            adapter = new OfficialReplyAdapter(getActivity(), null);
            listView.setAdapter(adapter);
        } else {
            // A view can have only one parent, so the cached list is detached from its previous
            // container before it is returned again.
            if (listView.getParent() != null) {
                ((ViewGroup) listView.getParent()).removeView(listView);
            }
        }
        // Runs on every view creation, so coming back to this page fetches the replies again.
        loadStepData();
        return listView;
    }

    private void loadStepData() {
        // Without a network nothing is requested and no message is shown; the list keeps whatever
        // it already had.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            API.getStoryOfficialListNew(getActivity(), String.valueOf(clueId),
                    new SimpleResponseListener<InformationOfficialReplyListResponse>() {
                        @Override
                        public void onSuccess(InformationOfficialReplyListResponse response) {
                            // The response can arrive after the activity is gone, and toasting or
                            // updating then would use a dead context.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            if (response.isSuccess()) {
                                ArrayList<InformationOfficialReply> list = response.response.getModule();
                                // A null or empty module leaves the previous rows in place instead
                                // of clearing them.
                                if (list != null && !CollectionUtils.isEmpty(list)) {
                                    adapter.setNewData(list);
                                }
                            } else {
                                ToastUtil.toast(getActivity(), response.getErrorMessage());
                            }
                        }

                        @Override
                        public void onError(HError error) {
                            super.onError(error);
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            ToastUtil.toast(getActivity(), error.getErrorMsg());
                        }
                    });
        }
    }

    @Override
    public View getScrollableView() {
        return listView;
    }


    /**
     * Holds a replaceable list that may be null, which getCount treats as zero rows.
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
         * Swaps the list reference instead of copying it, then asks the list view to redraw.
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
            // Row ids are just positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only once
            // per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_official_reply_list,
                        null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            InformationOfficialReply item = getItem(position);

            // createDate is passed to the Date(long) constructor, so it is read as milliseconds
            // since the epoch.
            String time = TimeUtils.format(new Date(item.createDate));
            holder.tvTime.setText(time);
            holder.tvContent.setText(item.officialreply);

            return convertView;
        }
    }

    static class ViewHolder {
        TextView tvTime;
        TextView tvContent;

        public ViewHolder(View v) {
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            tvContent = (TextView) v.findViewById(R.id.tv_content);
        }
    }
}
