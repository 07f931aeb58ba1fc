package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.aldelin.volunteer.hexi.R;

/**
 * 发布选择: picks what to publish, a clue, a topic or a story, then closes. The publish screens
 * check the login and the area themselves.
 */
public class PublishChooseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_choose);
        // A tap outside the choices closes the chooser, like cancel.
        findViewById(R.id.menu_publish).setOnClickListener(this);
        findViewById(R.id.add_clue).setOnClickListener(this);
        findViewById(R.id.add_topic).setOnClickListener(this);
        findViewById(R.id.add_story).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_clue:
                AddClueActivity.launch(this, 0);
                break;
            case R.id.add_topic:
                AddTopicActivity.launch(this, 0);
                break;
            case R.id.add_story:
                AddStoryActivity.launch(this, 0);
                break;
            default:
                break;
        }
        finish();
    }
}
