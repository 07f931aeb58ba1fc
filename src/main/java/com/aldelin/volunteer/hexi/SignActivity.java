/*
 * Lets the current user sign in and out at a location. onCreate sets up the Baidu map and then
 * sends two independent requests, one for the current sign status and one for the list of sign
 * areas. When the areas arrive, they are drawn as circles with markers and a location request
 * starts. Each fix in onReceiveLocation moves the user's marker and updates the in-range label. A
 * tap checks for a fix inside some area, asks the server which areas allow signing at that point
 * and lists them. Choosing one sends sign in or sign out, depending on signStatus, and flips that
 * status on success.
 */
package com.aldelin.volunteer.hexi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.SignArea;
import com.aldelin.volunteer.hexi.api.entity.SignState;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SignAreaResponse;
import com.aldelin.volunteer.hexi.api.response.SignStateResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.ui.activity.ActionBarActivity;
import com.aldelin.volunteer.hexi.ui.activity.SignHistoryActivity;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到页面
 */
public class SignActivity extends ActionBarActivity implements BDLocationListener, View.OnClickListener {
    // 定位初始点
    public static final double DEFAULT_LAT = 39.10954;  // 纬度
    public static final double DEFAULT_LON = 117.22336;  // 经度

    private MapView mapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    /**
     * These stay 0 until the first location fix. onClick treats a latitude of 0 as "no fix yet",
     * and these values are sent to the server as the user's position.
     */
    private double myLat;
    private double myLon;
    private TextView tvSignIn;
    private TextView tvSignStatus;
    private int signStatus = 0;// 0:不明 1:未签到 2:已签到
    /**
     * Every drawn circle and every in-range test reads this list. It is replaced by the server's
     * list, which may be null, but in that case the activity finishes.
     */
    private List<SignArea> signAreaList;
    /**
     * Holds the areas the server allows at the current point and is refreshed on each permitted
     * tap. It is never null after a successful getAllowArea, because a null reply is swapped for
     * an empty list.
     */
    private List<SignArea> signAllowList;
    /**
     * allowList and allowIdList are parallel arrays built by alertArea: entry i of allowList is
     * the name shown in the dialog, and entry i of allowIdList is the range id sent when row i is
     * chosen.
     */
    String[] allowList;
    long[] allowIdList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setContentView(R.layout.activity_sign);
        setTitle(R.string.module_sign);

        // Start with empty lists so that loops over them are safe before the server replies.
        signAreaList = new ArrayList<SignArea>();
        signAllowList = new ArrayList<SignArea>();
        mapView = (MapView) findViewById(R.id.map_view);
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // Returning false leaves a tap on the my-location marker unhandled here.
        mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
            @Override
            public boolean onMyLocationClick() {
                return false;
            }
        });
        findViewById(R.id.layout_sign).setOnClickListener(this);
        tvSignIn = (TextView) findViewById(R.id.tv_sign_in);
        tvSignStatus = (TextView) findViewById(R.id.tv_sign_status);

        ActionBarHost.RightButton rightButton = new ActionBarHost.RightButton(getString(R.string.sign_history),
                0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignActivity.this, SignHistoryActivity.class));
            }
        });
        mActionBarHost.addRightButton(rightButton);

        // The map is configured first. The status and area requests then run independently, and
        // location starts only once areas arrive, so an early tap finds either no areas or no fix.
        initMap();
        signStatus();
        getSignArea();
    }

    /**
     * Status 2 shows 签退, status 1 shows 签到 again; status 0 keeps the layout's default text.
     */
    private void updateSignLayout() {
        if (signStatus == 2) {
            tvSignIn.setText("签退");
        } else if (signStatus == 1) {
            tvSignIn.setText("签到");
        }
    }

    /**
     * Posts the current coordinates with the given flag. A successful flag 1 moves the status to 2
     * and relabels the button; any other flag only shows a toast.
     */
    private void sign(int flag) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
        } else {
            API.userSignNew(this, getUser_2().getId(), getUser_2().getName(), myLat, myLon, flag,
                    new SimpleResponseListener<BooleanResponse>() {
                        @Override
                        public void onSuccess(BooleanResponse response) {
                            if (response.isSuccess()) {
                                if (flag == 1) {
                                    toastIfResumed("签到成功");
                                    signStatus = 2;
                                    updateSignLayout();
                                } else {
                                    toastIfResumed("签退成功");
                                }
                            } else {
                                toastIfResumed(response.getErrorMessage());
                            }
                        }

                        @Override
                        public void onError(HError error) {
                            super.onError(error);
                            toastIfResumed(error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * A returned flag of 0 maps to status 1 and any other flag maps to status 2. The button label
     * therefore changes only once this reply arrives; on failure the status stays 0.
     */
    private void signStatus() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
        } else {
            API.getSignStatus(this, getUser_2().getId(), 1, new SimpleResponseListener<SignStateResponse>() {
                @Override
                public void onSuccess(SignStateResponse response) {
                    if (response.isSuccess()) {
                        SignState signState = response.response.getModule();
                        if (signState.flag == 0) {
                            signStatus = 1;
                        } else {
                            signStatus = 2;
                        }
                        updateSignLayout();
                    } else {
                        toastIfResumed(response.getErrorMessage());
                    }
                }

                @Override
                public void onError(HError error) {
                    super.onError(error);
                    toastIfResumed(error.getErrorMsg());
                }
            });
        }
    }

    /**
     * zoomBy(4) is animated first, then a second update targets the default point at zoom 12. Zoom
     * 12 is the lowest level the 20-to-12 limit allows, so the map opens fully zoomed out on that
     * point.
     */
    private void initMap() {
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.zoomBy(4);
        mBaiduMap.animateMapStatus(mMapStatusUpdate);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMaxAndMinZoomLevel(20, 12);// 设置最大和最小缩放级别
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(new LatLng(DEFAULT_LAT, DEFAULT_LON)).zoom(12).build());
        mBaiduMap.animateMapStatus(msu);
    }

    /**
     * A non-empty list draws the areas and starts location. An empty or null list shows a toast
     * and closes the page. A failed reply only shows a toast, so location never starts.
     */
    private void getSignArea() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
        } else {
            API.getSignArea(this, getUser_2().getId(), new SimpleResponseListener<SignAreaResponse>() {
                @Override
                public void onSuccess(SignAreaResponse response) {
                    if (response.isSuccess()) {
                        signAreaList = response.response.getModule();
                        if (signAreaList == null || signAreaList.size() == 0) {
                            toastIfResumed("签到范围不存在");
                            finish();
                        } else {
                            drawSignRange();
                            startLocation();// 签到范围存在，开始定位
                        }
                    } else {
                        toastIfResumed(response.getErrorMessage());
                    }
                }

                @Override
                public void onError(HError error) {
                    super.onError(error);
                    toastIfResumed(error.getErrorMsg());
                }
            });
        }
    }

    /**
     * For each area, adds a translucent filled circle and a station marker at its centre. The
     * radius is cast to int, so 50.9 draws as 50.
     */
    private void drawSignRange() {
        for (SignArea signArea : signAreaList) {
            LatLng llCircle = new LatLng(signArea.lat, signArea.lon);
            OverlayOptions ooCircle = new CircleOptions().fillColor(0x303DAFFF)
                    .center(llCircle).stroke(new Stroke(3, 0xAA3DAFFF)).radius((int) signArea.radius);
            mBaiduMap.addOverlay(ooCircle);

            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_work_station);
            OverlayOptions option = new MarkerOptions().position(llCircle).icon(bitmap);
            mBaiduMap.addOverlay(option);
        }
    }

    /**
     * The location client is created only here, so mLocClient stays null if no areas loaded. It
     * requests GPS with bd09ll latitude and longitude, and onReceiveLocation passes these to the
     * map and to the circle tests.
     */
    private void startLocation() {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * The MapView is given resume, pause and destroy calls along with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client exists only after areas have loaded, hence the null check. Stopping it ends
        // location callbacks to this activity.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
    }

    /**
     * Each fix stores the coordinates and shows the mine icon in follow mode, so the camera tracks
     * the user. It then tests the areas in order: the first circle containing the point sets the
     * in-range label and returns, and each miss before that writes the out-of-range label.
     * Example: if area A misses and area B contains the point, the label goes out-of-range, then
     * in-range, and the loop stops.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (isFinishing() || bdLocation == null || mapView == null) {
            return;
        }
        myLat = bdLocation.getLatitude();
        myLon = bdLocation.getLongitude();
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, false,
                BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_mine));
        mBaiduMap.setMyLocationConfigeration(config);
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(myLat)
                .longitude(myLon).build();
        mBaiduMap.setMyLocationData(locData);

        for (SignArea signArea : signAreaList) {
            LatLng pCenter = new LatLng(signArea.lat, signArea.lon);
            if (SpatialRelationUtil.isCircleContainsPoint(pCenter, (int) signArea.radius,
                    new LatLng(myLat, myLon))) {
                tvSignStatus.setText("(已进入签到范围)");
                return;
            } else {
                tvSignStatus.setText("(未进入签到范围)");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_sign:
                if (signAreaList == null || signAreaList.size() == 0) {
                    toastIfResumed("签到范围不存在");
                } else {
                    // myLat is 0 until onReceiveLocation has run, so this stops taps made before
                    // the first fix.
                    if (myLat == 0) {
                        toastIfResumed("未获取到定位");
                        return;
                    }
                    boolean isAllowed = false;
                    // Uses the same circle test as onReceiveLocation and stops at the first
                    // containing area.
                    for (SignArea signArea : signAreaList) {
                        LatLng pCenter = new LatLng(signArea.lat, signArea.lon);
                        if (SpatialRelationUtil.isCircleContainsPoint(pCenter, (int) signArea.radius,
                                new LatLng(myLat, myLon))) {
                            isAllowed = true;
                            break;
                        }
                    }
                    if (isAllowed) {
                        // A status of 0 means the status request failed or has not returned, so it
                        // is retried instead of signing. Statuses 1 and 2 both fetch allowed
                        // areas, and signAllow later picks sign in or sign out.
                        if (signStatus == 0) {
                            toastIfResumed("签到状态获取失败，正在重试");
                            signStatus();// 重试获取签到状态
                        } else if (signStatus == 1) {// 1:未签到
                            getAllowArea();
                        } else if (signStatus == 2) {// 2:已签到
                            getAllowArea();
                        }
                    } else {
                        toastIfResumed("当前未在签到范围内");
                    }
                }
                break;
        }
    }

    /**
     * Sends the current point and replaces signAllowList with the server's answer. On success it
     * shows the area picker; failures only show a toast.
     */
    private void getAllowArea() {
        API.userSignAllow(this, getUser_2().getId(), myLat, myLon, new SimpleResponseListener<SignAreaResponse>() {
            @Override
            public void onSuccess(SignAreaResponse response) {
                if (response.isSuccess()) {
                    signAllowList = response.response.getModule();
                    // A null reply becomes an empty list so that alertArea can size its arrays;
                    // the dialog then shows no rows.
                    if (signAllowList == null) {
                        signAllowList = new ArrayList<SignArea>();
                    }
                    alertArea();
                } else {
                    toastIfResumed(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
            }
        });
    }

    /**
     * Rebuilds both arrays on every call, so a dialog index always matches the latest list.
     */
    private void alertArea() {
        allowList = new String[signAllowList.size()];
        allowIdList = new long[signAllowList.size()];
        for (int i = 0; i < signAllowList.size(); i++) {
            allowList[i] = signAllowList.get(i).rangeName;
            allowIdList[i] = signAllowList.get(i).rangeId;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(allowList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row, the same index used to fill both arrays.
                signAllow(allowIdList[which]);
            }
        });
        builder.show();
    }

    /**
     * Status 1 sends flag 1 (sign in); any other status sends flag 2 (sign out). A successful
     * sign-in moves the status to 2, a successful sign-out back to 1, and the label follows.
     */
    private void signAllow(long rangeId) {
        final int flag;
        if (signStatus == 1) {
            flag = 1;
        } else {
            flag = 2;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
        } else {
            // flag is fixed before the request, so the success branch acts on the status as it was
            // at tap time, even if signStatus changes meanwhile.
            API.signPermit(this, getUser_2().getId(), rangeId, myLat, myLon, flag,
                    new SimpleResponseListener<BooleanResponse>() {
                        @Override
                        public void onSuccess(BooleanResponse response) {
                            if (response.isSuccess()) {
                                if (flag == 1) {
                                    toastIfResumed("签到成功");
                                    signStatus = 2;
                                    updateSignLayout();
                                } else {
                                    toastIfResumed("签退成功");
                                    signStatus = 1;
                                    updateSignLayout();
                                }
                            } else {
                                toastIfResumed(response.getErrorMessage());
                            }
                        }

                        @Override
                        public void onError(HError error) {
                            super.onError(error);
                            toastIfResumed(error.getErrorMsg());
                        }
                    });
        }
    }
}
