/*
 * Base activity that opens PhotoGridActivity either for multi-select (type 0 with a max count) or
 * for pick-and-cut (type 1), and turns the returned intent into a list of photos for
 * onPhotoPicked. Subclasses call pickPhoto or pickPhotoAndCut and override onPhotoPicked to
 * receive the result.
 */
package com.aldelin.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pick or take photo.
 */
public class PhotoPickActivity extends Activity {
    public final static int SELECT_REQUEST_CODE = 10001;
    public final static int SELECT_CUT_REQUEST_CODE = 10002;

    /**
     * Open the photo grid to pick photo.
     *
     * @param photoCount The max pick photo count.
     */
    protected void pickPhoto(int photoCount) {
        Intent intent = new Intent(this, PhotoGridActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("count", photoCount);
        startActivityForResult(intent, SELECT_REQUEST_CODE);
    }

    protected void pickPhotoAndCut() {
        Intent intent = new Intent(this, PhotoGridActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, SELECT_CUT_REQUEST_CODE);
    }

    /**
     * Empty hook for subclasses; it runs only for an OK result whose expected extra is present.
     */
    protected void onPhotoPicked(List<Photo> photoList) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_REQUEST_CODE) {
                Serializable obj = data
                        .getSerializableExtra("photo_list");
                if (obj != null) {
                    ArrayList<Photo> photoList = (ArrayList<Photo>) obj;
                    onPhotoPicked(photoList);
                }
            } else if (requestCode == SELECT_CUT_REQUEST_CODE) {
                // The cut flow returns a single path string, which is wrapped in a one-element
                // list so both flows reach onPhotoPicked in the same form.
                String photoPath = data.getStringExtra("photo");
                if (photoPath != null) {
                    Photo photo = new Photo();
                    photo.imgPath = photoPath;
                    ArrayList<Photo> list = new ArrayList<>(1);
                    list.add(photo);
                    onPhotoPicked(list);
                }
            }
        }
    }
}
