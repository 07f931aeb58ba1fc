/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (not served by any registry): a marker icon,
 * holding its bitmap when made from one. Nothing is drawn, so a resource is never loaded.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
