package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.rey.material.widget.TabIndicatorView;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.ui.fragment.TaskFragmentNew;

/**
 * 我的任务: the user's tasks in three tabs, unfinished, done and overdue, each a TaskFragmentNew.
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
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        tabIndicatorView.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager));
    }

    class MyAdapter extends FragmentPagerAdapter {

        private int[] types = {TaskFragmentNew.UN_DONE_TYPE, TaskFragmentNew.DONE_TYPE, TaskFragmentNew.OVER_TIME_TYPE};
        private String[] titles = {getString(R.string.task_tab_undone), getString(R.string.task_tab_done),
                getString(R.string.task_tab_over_time)};

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TaskFragmentNew.newInstance(types[position]);
        }

        @Override
        public int getCount() {
            return types.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
