package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rey.material.widget.TabIndicatorView;
import com.aldelin.volunteer.hexi.R;

/**
 * 任务 tab: the user's tasks in three pages, unfinished, done and overdue, each a TaskFragmentNew.
 */
public class TaskFragmentTotal extends ActionBarFragment {

    private TabIndicatorView tabIndicatorView;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.task);
        setLeftGone();
        tabIndicatorView = (TabIndicatorView) view.findViewById(R.id.tab_indicator);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The tab is opened only after a login check; a restored tab may still find no user.
        if (!user.isLogin()) {
            user.checkLogin(getActivity());
        }
        return view;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_concern;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pages load the user's tasks, so they are set up only once a user is logged in.
        if (viewPager != null && viewPager.getAdapter() == null && user.isLogin()) {
            viewPager.setAdapter(new TaskPagerAdapter(getActivity(), getChildFragmentManager()));
            tabIndicatorView.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager));
        }
    }

    /** The three pages of the user's tasks; MyTaskListActivity shows them too. */
    public static class TaskPagerAdapter extends FragmentPagerAdapter {

        private int[] types = {TaskFragmentNew.UN_DONE_TYPE, TaskFragmentNew.DONE_TYPE, TaskFragmentNew.OVER_TIME_TYPE};
        private String[] titles;

        public TaskPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            titles = new String[]{context.getString(R.string.task_tab_undone), context.getString(R.string.task_tab_done),
                    context.getString(R.string.task_tab_over_time)};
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
