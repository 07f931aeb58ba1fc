package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.ui.fragment.ClueListFragment;
import com.aldelin.volunteer.hexi.ui.fragment.SquareBaseListFragment;
import com.aldelin.volunteer.hexi.ui.fragment.StoryListFragment;
import com.aldelin.volunteer.hexi.ui.fragment.TopicListFragment;

/**
 * 我的发布: the user's own clues, topics or stories, one list per launch.
 */
public class MyPublishActivity extends ActionBarActivity {
    private static final String KEY_TYPE = "type";
    private static final int TYPE_CLUE = 0;
    private static final int TYPE_TOPIC = 1;
    private static final int TYPE_STORY = 2;

    public static void launchClue(Activity activity) {
        launch(activity, TYPE_CLUE);
    }

    public static void launchTopic(Activity activity) {
        launch(activity, TYPE_TOPIC);
    }

    public static void launchStory(Activity activity) {
        launch(activity, TYPE_STORY);
    }

    private static void launch(Activity activity, int type) {
        Intent intent = new Intent(activity, MyPublishActivity.class);
        intent.putExtra(KEY_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        needSession();
        multiFragment();
        int type = getIntent().getIntExtra(KEY_TYPE, TYPE_CLUE);
        if (type == TYPE_TOPIC) {
            setTitle(R.string.my_publish_topic);
        } else if (type == TYPE_STORY) {
            setTitle(R.string.my_publish_story);
        } else {
            setTitle(R.string.my_publish_clue);
        }
        if (savedInstanceState == null) {
            SquareBaseListFragment fragment;
            if (type == TYPE_TOPIC) {
                fragment = new TopicListFragment();
            } else if (type == TYPE_STORY) {
                fragment = new StoryListFragment();
            } else {
                fragment = new ClueListFragment();
            }
            fragment.setMineListType();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }
}
