package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldelin.volunteer.hexi.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * 地图: the place a clue or story was reported at, as a marker in the middle of the map.
 */
public class MapActivity extends ActionBarActivity {

    public static void launch(Activity activity, double lat, double lng) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        activity.startActivity(intent);
    }

    private MapView mMapView;
    private BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.map);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setTitle(R.string.map_title);
        LatLng latLng = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
        mMapView = (MapView) findViewById(R.id.mapview);
        BaiduMap baiduMap = mMapView.getMap();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(17).build()));
        baiduMap.addOverlay(new MarkerOptions().position(latLng).icon(bd).zIndex(1).draggable(false));
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        bd.recycle();
        super.onDestroy();
    }
}
