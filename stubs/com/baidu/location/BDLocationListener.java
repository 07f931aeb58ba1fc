/*
 * Stand-in for the Baidu location SDK's BDLocationListener (not served by any registry): receives
 * the fixes LocationClient delivers.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
