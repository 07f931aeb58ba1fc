package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;

import com.aldelin.photopicker.PhotoPreviewActivity;

import java.util.ArrayList;

/**
 * 查看网页图片: the image tapped in a detail page (extra "image", its url), full screen and
 * zoomable as the photo preview shows it; a tap closes it, a long press offers to save it.
 */
public class ShowWebImageActivity extends PhotoPreviewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(getIntent().getStringExtra("image"));
        getIntent().putStringArrayListExtra("pic_list", list);
        super.onCreate(savedInstanceState);
    }
}
