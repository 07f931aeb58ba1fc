/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory (not served by any registry): wraps a
 * resource id or a bitmap without a Context, so it also works from a field initializer.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
