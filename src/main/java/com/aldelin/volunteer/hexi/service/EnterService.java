package com.aldelin.volunteer.hexi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AreaSpecialEntity;
import com.aldelin.volunteer.hexi.api.entity.Gps;
import com.aldelin.volunteer.hexi.api.response.AreaSpecialResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventAreaChange;
import com.aldelin.volunteer.hexi.util.PositionUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * One-shot service: it takes a single location fix, asks the server for the matching area and
 * stops itself after the reply or error.
 */
public class EnterService extends Service {
	private LocationClient mLocClient;
	/**
	 * Cleared on destroy or low memory so a late location callback does no further work.
	 */
	private boolean mRunning = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command builds a new LocationClient, so repeated starts replace the
		// reference held in mLocClient.
		mRunning = true;
		stopLocation();
		startLocation();
		return super.onStartCommand(intent, flags, startId);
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
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (!mRunning) {
					return;
				}
				if (location != null) {
					// Scan span is zero, so one fix is enough; the client is stopped before the
					// network request.
					stopLocation();
					Gps gps = PositionUtil.bd09_To_Gps84(location.getLatitude(), location.getLongitude());
					getData(gps.getWgLon(), gps.getWgLat());
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A span of 0 requests a single location rather than periodic updates.
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}


	private void stopLocation() {
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}

	private void getData(double lng, double lat) {
		API.getAreaCapture(null, lng, lat, new SimpleResponseListener<AreaSpecialResponse>() {

			@Override
			public void onSuccess(AreaSpecialResponse response) {
				if (response.isSuccess()) {
					AreaSpecialEntity areaSpecial = response.response.getModule();
					AreaSpecialEntity appAreaSpecial = App.getApplication().getAreaSpecialEntity();
					// Only fills in the department when none is set yet, so a department chosen
					// earlier is never overwritten here.
					if (TextUtils.isEmpty(appAreaSpecial.departmentNo) && areaSpecial != null) {
						App.getApplication().changeDepartment(areaSpecial, true);
						EventBus.getDefault().post(new EventAreaChange());
					}
				}
				// Called whether or not the response succeeded, so the service never outlives one
				// lookup.
				stopSelf();
			}

			@Override
			public void onError(HError error) {
				super.onError(error);
				stopSelf();
			}

		});
	}

}
