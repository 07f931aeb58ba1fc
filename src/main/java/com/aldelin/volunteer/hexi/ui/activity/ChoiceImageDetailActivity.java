package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldelin.photopicker.PhotoPreviewActivity;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.entity.WeeklySelection;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

/**
 * 每周精选 图片案例: the selection's title, date and image (extra "data", a WeeklySelection); a tap
 * on the image opens it full screen.
 */
public class ChoiceImageDetailActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_image_detail);
        setTitle(R.string.choice_title);
        final WeeklySelection data = (WeeklySelection) getIntent().getSerializableExtra("data");
        ((TextView) findViewById(R.id.tv_title)).setText(data.getTitle());
        ((TextView) findViewById(R.id.tv_time)).setText(ServerTimeUtils.DateToDisplay(data.getStartTime()));
        RemoteImageView image = (RemoteImageView) findViewById(R.id.iv_image);
        image.setImageUri(data.getCaseImgUrl());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPreviewActivity.launch(ChoiceImageDetailActivity.this, data.getCaseImgUrl());
            }
        });
    }
}
