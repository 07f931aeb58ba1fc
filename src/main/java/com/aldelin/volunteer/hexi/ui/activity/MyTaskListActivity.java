package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.rey.material.widget.TabIndicatorView;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.ui.fragment.TaskFragmentTotal;

/**
 * 我的任务: the user's tasks in three tabs, unfinished, done and overdue, each a TaskFragmentNew, as on the Tasks tab.
 */
public class MyTaskListActivity extends ActionBarActivity {

    private TabIndicatorView tabIndicatorView;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setContentView(R.layout.activity_my_concern);
        setTitle(R.string.my_task_title);
        multiFragment();
        tabIndicatorView = (TabIndicatorView) findViewById(R.id.tab_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new TaskFragmentTotal.TaskPagerAdapter(this, getSupportFragmentManager()));
        tabIndicatorView.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager));
    }
}
