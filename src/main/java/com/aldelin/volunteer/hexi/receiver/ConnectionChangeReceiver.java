package com.aldelin.volunteer.hexi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.eventbus.EventNetworkAvailable;
import com.aldelin.volunteer.hexi.service.EnterService;

import org.greenrobot.eventbus.EventBus;

/**
 * Each connectivity broadcast re-checks availability; when a network is up and no department is
 * stored yet, it starts EnterService to resolve one from location.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	public ConnectionChangeReceiver() {
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		App mApp = App.getApplication();
		// Nothing is posted or started when the network is down, so subscribers only ever see the
		// available state.
		if (NetworkUtils.isNetworkAvailable(mApp)) {
			EventBus.getDefault().post(new EventNetworkAvailable());
			if (TextUtils.isEmpty(mApp.getAreaSpecialEntity().departmentNo)) {
				mApp.startService(new Intent(mApp, EnterService.class));
			}
		}
	}
}
