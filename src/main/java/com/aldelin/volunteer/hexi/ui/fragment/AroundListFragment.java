/*
 * Shows a paged list of nearby clues around a point passed in the fragment arguments, with
 * pull-to-refresh and lazy loading. The adapter's pager callbacks call loadPageData, which
 * requests clues for the given state and routes the reply to onDataSuccess or onDataError, each
 * split by whether it came from a pull or a lazy load. Rows open the clue detail after a login
 * check, a theme label opens that theme's list, and an EventBus delete event removes the matching
 * row.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.Information;
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.response.InformationVoListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.ui.activity.ClueDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.ClueThemeListActivity;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.RangeUtil;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;
import com.aldelin.volunteer.hexi.widget.TextViewFixTouchConsume;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AroundListFragment extends Fragment {
    private PtrLazyListView ptrLazyListView;
    private PtrLazyLoadAdapter<InformationVo> adapter;

    /**
     * One span shared by every row; it finds its clue through the clicked TextView's tag, set in
     * getView, instead of holding an item itself.
     */
    private ClickableSpan clickableSpan = null;

    /**
     * State filter sent with each request and used to pick the page limit in onDataSuccess; -1
     * gets the larger limit.
     */
    private int mState;
    /**
     * Centre of the search, also the origin for each row's distance label.
     */
    private double longitude;
    private double latitude;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; the delete handler checks adapter for null
        // because an event can arrive before onCreateView has built it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_around_list, null);
        // The arguments must be set; a missing key reads as 0, or 0.0 for the coordinates.
        mState = getArguments().getInt("progress_state");
        longitude = getArguments().getDouble("progress_x");//经度
        latitude = getArguments().getDouble("progress_y");//纬度

        ptrLazyListView = (PtrLazyListView) view.findViewById(R.id.ptr_lazy_list_view);
        adapter = new AroundListAdapter(getActivity(), ptrLazyListView);
        // Ten rows per request; the pager passes this back as pageSize.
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
        // Starts the first load, so it follows setting the pager listener and the adapter that the
        // callbacks rely on.
        adapter.resetAndLoad();
        ptrLazyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(App.getApplication().getUser_2().checkLogin(getActivity())){
                    // position is used directly as an index into the adapter's list.
                    InformationVo info = adapter.getList().get(position);
                    if(info != null){
                        ClueDetailActivity.launch(getActivity(), null,
                                String.valueOf(info.information.id), false, false, 0,0,null);
                    }
                }
            }
        });
        return view;
    }

    private void loadPageData(int page, int pageSize, boolean isOnPull) {
        loadPublicPageData(page, pageSize, isOnPull);

    }

    private void loadPublicPageData(int page, int pageSize, final boolean isOnPull) {
        // Fixed radius sent with every request, in whatever unit getAroundClueList expects.
        long distance = 5000;
        API.getAroundClueList(getActivity(), longitude, latitude, distance, mState, page, pageSize, "", "",
                new SimpleResponseListener<InformationVoListResponse>() {
                    @Override
                    public void onSuccess(InformationVoListResponse response) {
                        onDataSuccess(response, isOnPull);
                    }

                    @Override
                    public void onError(HError error) {
                        onDataError(isOnPull);
                    }
                });
    }

    private void onDataSuccess(InformationVoListResponse response, boolean isOnPull) {
        if (response.isSuccess()) {
            // Stays null when the reply's page is past the limit for the current state.
            List<InformationVo> dataList = null;
            // state -1 allows up to 5 pages, other states up to 2
            if(mState == -1){
                if(response.response.getModule().page <= 5){
                    dataList = response.response.getModule().rows;
                }
            }else{
                if(response.response.getModule().page <= 2){
                    dataList = response.response.getModule().rows;
                }
            }

            // a page past the ones allowed ends the list
            adapter.setTotal(dataList != null ? response.response.getModule().total : 0);
            if(isOnPull)adapter.fillPullData(dataList);
            else adapter.fillLazyData(dataList);
        } else {
            // A reply that arrives but reports failure is handled like a request error.
            onDataError(isOnPull);
        }
    }

    /**
     * Routes the failure to the adapter's pull or lazy error handler, matching the request that
     * failed.
     */
    private void onDataError(boolean isOnPull) {
        if(isOnPull)adapter.onPullDataError();
        else adapter.onLazyDataError();
    }

    /**
     * Shared by every row's root view; the row index comes from the R.id.position tag written in
     * getView, and a null item opens nothing.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (App.getApplication().getUser_2().checkLogin(getActivity())) {
                int position = (Integer) v.getTag(R.id.position);
                InformationVo vo = adapter.getItem(position);
                if (vo != null) {
                    ClueDetailActivity.launch(getActivity(), null,
                            String.valueOf(vo.information.id), false, false, 0,0,null);
                }
            }
        }
    };

    /**
     * Cached child views of one inflated row, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        public RemoteCircleImageView mUserHead;
        public ImageView mIcon;
        public TextView mUserName;
        public TextViewFixTouchConsume mContent;
        public TextView mTime;
        public TextView mStatus;
        public View mRootView;
        public TextView mAway;
    }

    public class AroundListAdapter extends PtrLazyLoadAdapter<InformationVo> {
        public AroundListAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InformationVo informationVo = getItem(position);
            ViewHolder viewHolder;
            // A recycled view without a tag is treated like no view, and a fresh row is inflated.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_around_list, null);
                viewHolder = new ViewHolder();
                viewHolder.mRootView = convertView.findViewById(R.id.root_view);
                viewHolder.mUserHead = (RemoteCircleImageView) convertView.findViewById(R.id.user_head);
                viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.v_icon);
                viewHolder.mUserName = (TextView) convertView.findViewById(R.id.title);
                viewHolder.mContent = (TextViewFixTouchConsume) convertView.findViewById(R.id.content);
                viewHolder.mTime = (TextView) convertView.findViewById(R.id.publish_time);
                viewHolder.mStatus = (TextView) convertView.findViewById(R.id.status);
                viewHolder.mAway = (TextView) convertView.findViewById(R.id.tv_away);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Name, content, time and status are set only when information is present.
            Information information = informationVo.information;
            if (information != null) {
                viewHolder.mUserName.setText(information.nickName);
                // setText then append puts the clickable theme label before the body text; the
                // movement method lets the span receive taps, and the tag gives its onClick this
                // item.
                viewHolder.mContent.setText(buildThemeLabelContentText(informationVo.themeContentName));
                viewHolder.mContent.append(information.contentText);
                viewHolder.mContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                viewHolder.mContent.setTag(informationVo);
                viewHolder.mTime.setText(TimeUtils.parse(information.reSubmitDate,"yyyy-MM-dd HH:mm"));

                viewHolder.mStatus.setBackgroundColor(getResources().getColor(Information.getStateColorRes(information.state)));
                viewHolder.mStatus.setText(Information.getStateStringRes(information.state));
            }
            // Position and listener are rebound on every call because a recycled view may have
            // shown another row.
            viewHolder.mRootView.setTag(R.id.position, position);
            viewHolder.mRootView.setOnClickListener(onItemClickListener);
            //用户头像
            if(informationVo.publishUserHeaderUrl != null){
                viewHolder.mUserHead.setImageUri(informationVo.publishUserHeaderUrl);
            }else{
                viewHolder.mUserHead.setImageResource(R.drawable.icon_default_user_head);
            }
            //是否实名认证
            if (informationVo.certifiedType > 0) {
                viewHolder.mIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mIcon.setVisibility(View.GONE);
            }

            // An item with no information shows no distance.
            if (information == null) {
                viewHolder.mAway.setText("");
                return convertView;
            }
            // Distance from the fragment's centre to the clue's baiduX and baiduY, truncated to a
            // whole number by the int cast.
            int mRange = (int) RangeUtil.getDistance(longitude,latitude,information.baiduX,information.baiduY);
            // Example: 850 shows "850m"; 1234 becomes 1.234 and is formatted with one decimal as
            // "1.2km".
            if (mRange < 1000){
                viewHolder.mAway.setText(mRange+"m");
            }else{
                double dis = (mRange*1.0)/1000;
                viewHolder.mAway.setText(String.format("%.1f",dis)+"km");
            }

            return convertView;
        }

    }

    /**
     * Returns an empty string for a null or empty theme name; otherwise the name wrapped as "#
     * name # " with the shared clickable span over the whole label, so "Parks" gives "# Parks # ".
     */
    private CharSequence buildThemeLabelContentText(String itemTepTheme) {
        CharSequence tempTheme = itemTepTheme;
        if (TextUtils.isEmpty(itemTepTheme)) {
            tempTheme = "";
        } else {
            String themeLabel = "# " + itemTepTheme + " # ";
            SpannableString string = new SpannableString(themeLabel);
            // Created on first use and reused for all later labels.
            if (clickableSpan == null) {
                clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The widget's tag must be the InformationVo set in getView, since the
                        // theme id and name are read from it.
                        final InformationVo vo = (InformationVo) widget.getTag();
                        if (App.getApplication().getUser_2().checkLogin(getActivity())) {
                            ClueThemeListActivity.start(getActivity(), vo.information.themeContentId, vo.themeContentName);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                        ds.setColor(getActivity().getResources().getColor(R.color.theme_color));
                    }
                };
            }

            string.setSpan(clickableSpan, 0, themeLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tempTheme = string;
        }
        return tempTheme;
    }

    @Subscribe
    public void onEventMainThread(EventDeleteInformation event){
        if(event.inforType == 0 && adapter != null){
            List<InformationVo> informationVoList = adapter.getList();
            if(!CollectionUtils.isEmpty(informationVoList)){
                InformationVo deleInformation = null;
                for(InformationVo vo : informationVoList){
                    if(vo.information.id == event.informId){
                        deleInformation = vo;
                        break;
                    }
                }
                if(deleInformation != null){
                    adapter.getList().remove(deleInformation);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
