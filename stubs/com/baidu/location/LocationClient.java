/*
 * Stand-in for the Baidu location SDK's LocationClient (not served by any registry), a device
 * that reports where it is: start() delivers, on the main thread, to every registered listener a
 * fix at the place a test or run has set with setMockLocation, once when the scan span is 0 and
 * again every scan span ms while started. With no place set the fix is the app's own fallback,
 * 天津市河西区 at 39.10954 / 117.22336. Address, city and city code come only when the option
 * asks for an address.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static double sLatitude;
    private static double sLongitude;
    private static String sAddress;
    private static String sCity;
    private static String sCityCode;
    private static float sRadius;

    static {
        clearMockLocation();
    }

    /** Sets the place every LocationClient reports from now on (radius: accuracy in metres). */
    public static void setMockLocation(double latitude, double longitude, String address,
                                       String city, String cityCode, float radius) {
        sLatitude = latitude;
        sLongitude = longitude;
        sAddress = address;
        sCity = city;
        sCityCode = cityCode;
        sRadius = radius;
    }

    /** Goes back to the default place. */
    public static void clearMockLocation() {
        setMockLocation(39.10954, 117.22336, "天津市河西区", "天津市", "319", 40);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = option.isNeedAddress
                    ? new BDLocation(sLatitude, sLongitude, sRadius, sAddress, sCity, sCityCode)
                    : new BDLocation(sLatitude, sLongitude, sRadius, null, null, null);
            // A listener may stop the client or register another from inside the callback.
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /** The fix comes from the place set, so the context is not needed. */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }
}
