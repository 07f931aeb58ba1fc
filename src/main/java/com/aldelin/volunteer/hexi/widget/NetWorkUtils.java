/*
 * Static helpers that report the device's IPv4 address as a dotted string, either from the Wi-Fi
 * connection info or by scanning the network interfaces. getRealIp picks between the two by
 * whether Wi-Fi is connected.
 */
package com.aldelin.volunteer.hexi.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.aldelin.volunteer.hexi.App;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetWorkUtils {
    public static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Any exception yields an error message in place of an address, so callers get a String either
     * way and cannot tell the two apart by type.
     */
    public static String getLocalWIFIIp(Context context) {
        String result;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            int ip = wifiinfo.getIpAddress();
            result = int2ip(ip);
        } catch (Exception e) {
            result = " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + e.getMessage();
        }
        return result;
    }

    /**
     * Returns the first non-loopback IPv4 address in enumeration order and skips IPv6. It returns
     * null when none is found or on SocketException.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }

                }
            }

        } catch (SocketException ex) {

        }
        return null;
    }

    /**
     * get the real ip.
     */
    public static String getRealIp() {
        String realIp;
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A connected Wi-Fi network uses the Wi-Fi info; any other state falls back to the
        // interface scan.
        if (netInfo.isConnected()) {
            realIp = getLocalWIFIIp(App.getApplication());
        } else {
            realIp = getLocalIpAddress();
        }
        return realIp;
    }

}
