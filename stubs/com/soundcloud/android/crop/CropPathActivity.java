// Part of the stand-in for android-crop's Crop (see Crop.java): a window-less step between the app and the
// served crop screen. It starts com.soundcloud.android.crop.CropImageActivity with file Uris and turns its
// answer into the path form the app reads: RESULT_OK with the "dest" extra.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class CropPathActivity extends Activity {

    static final String EXTRA_SOURCE = "source";
    static final String EXTRA_DEST = "dest";
    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    // the served CropImageActivity reads its output Uri from this extra
    private static final String EXTRA_OUTPUT = "output";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent in = getIntent();
            Intent crop = new Intent(this, CropImageActivity.class);
            crop.setData(Uri.fromFile(new File(in.getStringExtra(EXTRA_SOURCE))));
            crop.putExtra(EXTRA_OUTPUT, Uri.fromFile(new File(in.getStringExtra(EXTRA_DEST))));
            if (in.hasExtra(EXTRA_ASPECT_X)) {
                crop.putExtra(EXTRA_ASPECT_X, in.getIntExtra(EXTRA_ASPECT_X, 0));
                crop.putExtra(EXTRA_ASPECT_Y, in.getIntExtra(EXTRA_ASPECT_Y, 0));
            }
            startActivityForResult(crop, Crop.REQUEST_CROP);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Intent result = new Intent();
            result.putExtra(EXTRA_DEST, getIntent().getStringExtra(EXTRA_DEST));
            setResult(RESULT_OK, result);
        } else {
            setResult(resultCode, data);
        }
        finish();
    }
}
