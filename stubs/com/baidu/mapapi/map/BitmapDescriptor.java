/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (not served by any registry): names a marker
 * icon by its drawable resource id or holds its bitmap. Nothing is drawn, so a resource is never
 * loaded.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable id given to fromResource, 0 for a bitmap icon. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap given to fromBitmap, null for a resource icon. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
