package com.aldelin.volunteer.hexi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aldelin.volunteer.hexi.widget.FileDownloaderDialog;

/**
 * Registered at run time for ConnectivityManager.CONNECTIVITY_ACTION by FileDownloaderDialog; on
 * each change it tells FileDownloaderDialog.evevt the network type now in use.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    /** No network is connected. Other values are ConnectivityManager types (TYPE_MOBILE 0, TYPE_WIFI 1...). */
    private static final int NETWORK_NONE = -1;

    public interface NetEvevt {
        void onNetChange(int netMobile);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        int type = getNetworkType(context);
        if (FileDownloaderDialog.evevt != null) {
            FileDownloaderDialog.evevt.onNetChange(type);
        }
    }

    private static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType();
    }
}
