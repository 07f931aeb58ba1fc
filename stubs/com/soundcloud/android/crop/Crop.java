// Stand-in for android-crop's Crop in the form the app calls: Crop.of(String, String).asSquare().start(Activity),
// with the result path in a "dest" extra under REQUEST_CROP. The served android-crop 1.0.1 has only
// of(Uri, Uri) and answers with an output Uri, so its Crop.class is left out of the build (pom.xml) and this
// one hands on to the served crop screen (CropImageActivity) through CropPathActivity.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;

public class Crop {

    public static final int REQUEST_CROP = 6709;

    private final Intent cropIntent = new Intent();

    private Crop(String sourcePath, String destPath) {
        cropIntent.putExtra(CropPathActivity.EXTRA_SOURCE, sourcePath);
        cropIntent.putExtra(CropPathActivity.EXTRA_DEST, destPath);
    }

    /**
     * @param sourcePath the image file to crop
     * @param destPath   the file the cropped image is written to
     */
    public static Crop of(String sourcePath, String destPath) {
        return new Crop(sourcePath, destPath);
    }

    public Crop asSquare() {
        cropIntent.putExtra(CropPathActivity.EXTRA_ASPECT_X, 1);
        cropIntent.putExtra(CropPathActivity.EXTRA_ASPECT_Y, 1);
        return this;
    }

    /**
     * Opens the crop screen; the activity gets REQUEST_CROP back, with the "dest" path when it succeeded.
     */
    public void start(Activity activity) {
        cropIntent.setClass(activity, CropPathActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }
}
