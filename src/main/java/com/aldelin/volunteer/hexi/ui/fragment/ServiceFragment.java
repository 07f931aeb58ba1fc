/*
 * Shows a three-column grid of convenience-service tiles loaded from the server, and opens a
 * tile's link in BrowserActivity when it is tapped. onCreateView sets up the grid, starts a
 * one-shot location request and sends the list request. The adapter is attached only when that
 * request returns, through initComponent. The location callback writes cityCode, nb_x and nb_y,
 * and the tile click listener reads them later to build a nearby-search map link for a fixed set
 * of titles. The location client is stopped after the first non-null fix, or when the fragment is
 * destroyed.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.ConvenienceVo;
import com.aldelin.volunteer.hexi.api.response.ConvenienceVoListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.ui.activity.BrowserActivity;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.DividerGridItemDecoration;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import java.util.ArrayList;

public class ServiceFragment extends Fragment {
    private RecyclerView recyclerview;
    private ConvenienceItemsAdapters adapters;
    private ArrayList<ConvenienceVo> mConvenienceVo;
    private LocationClient mLocClient;
    /**
     * City code placed in the map query until a location fix replaces it.
     */
    private String cityCode = "319";
    /**
     * Longitude (nb_x) and latitude (nb_y) from the last fix. Both stay 0.0 until a fix arrives,
     * so a tap before then sends zero coordinates.
     */
    private double nb_x;
    private double nb_y;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_convenience_service, null);
        recyclerview= (RecyclerView) view.findViewById(R.id.id_recyclerview);
        recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerview.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        // Location is started before the list request. Both run asynchronously, so nothing ensures
        // a fix exists by the time a tile is tapped.
        startLocation();
        // Gives the adapter a non-null list to show if the request fails, because the error paths
        // still call initComponent with whatever mConvenienceVo holds.
        if(mConvenienceVo==null){
            mConvenienceVo = new ArrayList<ConvenienceVo>();
        }
        getTitleUrl();
        return  view;
    }
    private void getTitleUrl() {
        API.getConvenience(getActivity(),
                new SimpleResponseListener<ConvenienceVoListResponse>() {
                    @Override
                    public void onSuccess(ConvenienceVoListResponse response) {
                        // The reply can arrive after the user has left the screen. This check
                        // keeps the toast and adapter creation away from a missing or finishing
                        // activity.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (response.isSuccess()) {
                                // Replaces the list reference instead of copying into the existing
                                // list, so the next adapter built sees the new list.
                                mConvenienceVo = response.response.getModule();
                            } else {
                                ToastUtil.toast(getActivity(),
                                        response.getErrorMessage());
                            }
                            // Runs on server-side failure as well as success, so the grid always
                            // gets an adapter. On failure it shows the list that mConvenienceVo
                            // already held.
                            initComponent();
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        // The error path checks only for a null activity, not for isFinishing as
                        // the success path does.
                        if (getActivity() == null) {
                            return;
                        }
                        ToastUtil.toast(getActivity(), error.getErrorMsg());
                        initComponent();
                    }
                });
    }
    /**
     * Builds a new adapter around the current list reference each time. A later reassignment of
     * mConvenienceVo stays invisible to the grid until this runs again.
     */
    private void initComponent() {
        adapters=new ConvenienceItemsAdapters(getActivity(), mConvenienceVo);
        recyclerview.setAdapter(adapters);
    }
    private void startLocation() {
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The first non-null location stops the client, so coordinates are captured once
                // for each startLocation call.
                if (location != null) {
                    stopLocation();
                    cityCode = location.getCityCode();
                    nb_x = location.getLongitude();
                    nb_y = location.getLatitude();
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09");// 设置坐标类型
        option.setScanSpan(0);// 单次请求
        option.setIsNeedAddress(true);
        // Options must be applied before start(), which begins the asynchronous request.
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void stopLocation() {
        if (mLocClient != null && mLocClient.isStarted())
            mLocClient.stop();
    }

    @Override
    public void onDestroy() {
        // Stops the client if no fix ever arrived to trigger stopLocation, so the listener cannot
        // outlive the fragment.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
        super.onDestroy();
    }
    /**
     * 是否开启地理位置
     */
    private final boolean isOPen(final Context context) {
        // Returns true when either the GPS or the network provider is enabled. For example, GPS
        // off and network on still returns true. Only the map-search tiles are gated by this.
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);// 判断GPS是否正常启动
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);// 判断网络是否正常开启

        if (gps || network) {
            return true;
        }
        return false;
    }


    /**
     * Binds each ConvenienceVo to a grid cell. The item count is the list size, so an empty list
     * gives an empty grid.
     */
    class ConvenienceItemsAdapters extends
            RecyclerView.Adapter<MyViewHolder> {

        private LayoutInflater mInflater;
        private ArrayList<ConvenienceVo> mDatas = null;

        public ConvenienceItemsAdapters(Context context, ArrayList<ConvenienceVo> mConvenienceVo) {
            mInflater = LayoutInflater.from(context);
            mDatas=mConvenienceVo;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            MyViewHolder holder = new MyViewHolder(mInflater.inflate(
                    R.layout.item_convenience_gridview, viewGroup, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // mDatas is the fragment's list passed in at construction, not a copy.
            ConvenienceVo details = mDatas.get(position);
            if (details.title != null)
                holder.name.setText(details.title);
            // Picks the image in this order: a remote androidImgUrl, then a local resId unless it
            // is -1, then the loading placeholder. Each backslash in the URL becomes a forward
            // slash, so img\x.png is requested as img/x.png.
            if (!TextUtils.isEmpty(details.androidImgUrl)) {
                holder.imageView.setImageUri(details.androidImgUrl.replace(
                        "\\", "/"));
            } else {
                if (details.resId != -1) {
                    try {
                        holder.imageView.setImageResource(details.resId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.imageView
                                .setImageResource(R.drawable.default_image_loading);
                    }
                } else {
                    holder.imageView
                            .setImageResource(R.drawable.default_image_loading);
                }
            }
            // A new listener is created on each bind and carries that item. A recycled cell
            // therefore always opens the item it currently shows.
            MyOnClickLListener l = new MyOnClickLListener();
            l.setDetails(details);
            l.setPosition(position);
            holder.rl_convenience.setOnClickListener(l);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }
    }
    /**
     * Caches the title, image and clickable container views of one grid cell, so binding skips
     * repeated lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private RemoteImageView imageView;
        private RelativeLayout rl_convenience;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            imageView = (RemoteImageView) view.findViewById(R.id.imageView);
            rl_convenience = (RelativeLayout) view
                    .findViewById(R.id.rl_convenience);
        }
    }

    class MyOnClickLListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        private ConvenienceVo details;

        public void setDetails(ConvenienceVo details) {
            this.details = details;
        }

        /**
         * Takes one of three paths. An empty title does nothing. The four listed titles open a
         * nearby-search map only when a location provider is enabled, and show a toast otherwise.
         * Any other title opens its own linkUrl.
         */
        @Override
        public void onClick(View v) {
            //当标题为空字符串时不做任何操作
            if(StringUtils.isEmpty(details.title)){
            }
            else if(details.title.equals("自行车")||details.title.equals("停车场")||details.title.equals("公共厕所")||details.title.equals("公交站")){
                //自行车、停车场、公共厕所、公交站这几项需开启定位服务，打开附近搜索的地图页面
                if (isOPen(getActivity())) {
                    // The query reads cityCode, nb_x and nb_y at tap time. For example, after a
                    // fix at longitude 116.4 and latitude 39.9, it carries nb_x=116.4&nb_y=39.9.
                    BrowserActivity.launch(getActivity(), details.title,"https://map.baidu.com/mobile/webapp/search/search/foo=bar&qt=s&wd="
                            + details.title + "&c=" + cityCode
                            + "&searchFlag=sort&center_rank=1&nb_x="
                            + nb_x + "&nb_y="
                            + nb_y
                            + "&da_src=indexnearbypg.nearby/center_name=我的位置");
                }
                else
                    ToastUtil.toast(getActivity(), "定位服务当前可能尚未打开，请设置打开！");
            }
            else{
                //其他项正常跳转
                BrowserActivity.launch(getActivity(), details.title, details.linkUrl);
            }
        }
    }
}
