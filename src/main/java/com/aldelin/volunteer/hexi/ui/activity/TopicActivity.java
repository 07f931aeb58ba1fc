package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;

import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.ui.fragment.ThemeLabelFragment;

/**
 * Home modules 见闻/说说/爆料: the theme tabs of the current area for the module named by the
 * "title" extra.
 */
public class TopicActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        multiFragment();
        if (savedInstanceState == null) {
            int type = ThemeLabelFragment.TYPE_CLUE;
            if ("说说".equals(title)) {
                type = ThemeLabelFragment.TYPE_TOPIC;
            } else if ("爆料".equals(title)) {
                type = ThemeLabelFragment.TYPE_STORY;
            }
            ThemeLabelFragment fragment = new ThemeLabelFragment();
            Bundle args = new Bundle();
            args.putInt("type", type);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }
}
