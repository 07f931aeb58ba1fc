/*
 * A map overlay with zoom-in, zoom-out and recenter buttons that drive a BaiduMap. setMapView must
 * be called first: it stores the map, caches its zoom bounds and home coordinates, and registers a
 * status-change listener, and until then every click only shows a toast. After each zoom click and
 * each map status change, controlZoomShow greys out and disables whichever zoom button has reached
 * the cached minimum or maximum level.
 */
package com.aldelin.volunteer.hexi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.util.ToastUtil;

public class ZoomControlView extends RelativeLayout implements
        View.OnClickListener {

    private BaiduMap baiduMap;

    private ImageView mImageZoomout;
    private ImageView mImageZoomin;
    private ImageView mImageLocation;
    private MapStatus mapStatus;
    private float maxZoomLevel, minZoomLevel;
    private double latitude, longitude;


    public ZoomControlView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        init();
    }

    public ZoomControlView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        // The layout is inflated without a parent and then attached with addView below, so the
        // three buttons sit inside that single inflated child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.zoom_controls_layout, null);
        this.mImageZoomin = (ImageView) view.findViewById(R.id.zoom_in);
        this.mImageZoomout = (ImageView) view.findViewById(R.id.zoom_out);
        this.mImageLocation = (ImageView) view.findViewById(R.id.zoom_location);

        mImageZoomin.setOnClickListener(this);
        mImageZoomout.setOnClickListener(this);
        mImageLocation.setOnClickListener(this);

        this.addView(view);
    }

    /**
     * 设置地图放大、缩小以及地图定位的点击方法
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        if (null == baiduMap) {
            ToastUtil.toast(view.getContext(), R.string.errcode_baidumap_not_ready);
        } else {
            // The status is read fresh on each click, so zooming steps from the current level,
            // e.g. a zoom of 15 becomes zoomTo(16) or zoomTo(15 - 1 = 14).
            mapStatus = baiduMap.getMapStatus();
            switch (view.getId()) {
                case R.id.zoom_in://放大
                    baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus.zoom + 1));
                    controlZoomShow();
                    break;

                case R.id.zoom_out://缩小
                    baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus.zoom - 1));
                    controlZoomShow();
                    break;

                case R.id.zoom_location://定位
                    // Recenters on the coordinates saved by setMapView; only the target is set in
                    // the builder.
                    baiduMap.setMapStatus(MapStatusUpdateFactory
                            .newMapStatus(new MapStatus.Builder().target(
                                    new LatLng(latitude, longitude)).build()));
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 设置百度地图
     *
     * @param mBaiduMap
     * @param latitude  纬度
     * @param longitude 经度
     */
    public void setMapView(BaiduMap mBaiduMap, double latitude, double longitude) {
        baiduMap = mBaiduMap;
        // Registering this listener means gesture zooms also refresh the button states, not only
        // clicks on these buttons.
        baiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
        // The bounds are read once here; controlZoomShow compares every later zoom level against
        // these cached values.
        maxZoomLevel = baiduMap.getMaxZoomLevel();
        minZoomLevel = baiduMap.getMinZoomLevel();
        this.longitude = longitude;
        this.latitude = latitude;
        controlZoomShow();
    }


    /**
     * Only onMapStatusChange does any work, so button states follow the zoom continuously while
     * the map moves.
     */
    BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
            controlZoomShow();
        }
    };


    /**
     * 不可点击显示的状态
     */
    private void controlZoomShow() {
        // The bounds are matched with exact float equality, so the buttons are greyed only when
        // the zoom lands exactly on a bound; a level outside the cached range matches no branch
        // and leaves both buttons as they are.
        float zoomLevel = baiduMap.getMapStatus().zoom;
        if (zoomLevel == minZoomLevel) {
            mImageZoomout.setImageResource(R.drawable.map_minus_gray);
            mImageZoomin.setImageResource(R.drawable.map_plus);
            mImageZoomout.setEnabled(false);
            mImageZoomin.setEnabled(true);
        } else if (zoomLevel > minZoomLevel && zoomLevel < maxZoomLevel) {
            // In the middle range only a disabled button is touched, which restores its normal
            // icon and re-enables it; buttons that are already enabled are left untouched.
            if (mImageZoomout.isEnabled() == false) {
                mImageZoomout.setImageResource(R.drawable.map_minus);
                mImageZoomout.setEnabled(true);
            }
            if (mImageZoomin.isEnabled() == false) {
                mImageZoomin.setImageResource(R.drawable.map_plus);
                mImageZoomin.setEnabled(true);
            }
        } else if (zoomLevel == maxZoomLevel) {
            mImageZoomout.setImageResource(R.drawable.map_minus);
            mImageZoomin.setImageResource(R.drawable.map_plus_gray);
            mImageZoomout.setEnabled(true);
            mImageZoomin.setEnabled(false);
        }
    }
}
