package com.aldelin.volunteer.hexi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.Logger;
import com.aldelin.volunteer.hexi.util.ToastUtil;

/**
 * Long-running service that reports the user's position to the server each time the location
 * client delivers a fix.
 */
public class GpsService extends Service implements BDLocationListener {
    // 时间为5分钟
    public static final int GPS_TIME = 5 * 60 * 1000;
    /**
     * Static so callers can ask isRunning() without binding; set in onCreate and cleared on
     * destroy or low memory.
     */
    private static boolean mRunning = false;
    private LocationClient mLocClient;
    /**
     * Last received coordinates, shared statically; both stay 0 until the first fix arrives.
     */
    private static double lat = 0;
    private static double lon = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isRunning() {
        return mRunning;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        Logger.e("开启服务");
        mRunning = true;
        // Started from onCreate rather than onStartCommand, so repeated startService calls do not
        // create extra location clients.
        startLocation();
        super.onCreate();
    }


    public static double getLat() {
        return lat;
    }

    public static double getLon() {
        return lon;
    }


    @Override
    public void onDestroy() {
        mRunning = false;
        stopLocation();
        super.onDestroy();
    }


    @Override
    public void onLowMemory() {
        mRunning = false;
        stopLocation();
        super.onLowMemory();
    }


    private void startLocation() {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(GPS_TIME);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void stopLocation() {
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
            // Nulled only when the client was started, so a client that never started keeps its
            // reference.
            mLocClient = null;
        }
    }




    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Stored before signing so getLat/getLon reflect the fix even if the sign request is
        // skipped offline.
        lat = bdLocation.getLatitude();
        lon = bdLocation.getLongitude();
        sign(bdLocation.getLatitude(),bdLocation.getLongitude());
    }

    private void sign(double latitude,double longitude) {
        // Without a network the fix is not queued; the position is lost and only a toast is shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.toast(this, R.string.errcode_network_unavailable);
            return;
        }
        API.userSignNew(null, App.getApplication().getUser_2().getId(),
                App.getApplication().getUser_2().getName(), latitude,
                longitude, 0, new SimpleResponseListener<BooleanResponse>() {
                    @Override
                    public void onSuccess(BooleanResponse response) {
                        // Only failures are surfaced to the user; a successful sign-in is silent.
                        if (!response.isSuccess()) {
                            ToastUtil.toast(GpsService.this, response.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        ToastUtil.toast(GpsService.this, error.getErrorMsg());
                    }
                });

    }
}
