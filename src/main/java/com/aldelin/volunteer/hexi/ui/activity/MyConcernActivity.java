/*
 * Shows the clues and topics the user follows: a ClueListFragment at position 0 and a
 * TopicListFragment at position 1. Each is switched to its followed-items list with
 * setMyConcernListType. Fragments are created on first request and cached in an array. The tab
 * indicator is hidden but still bound to the pager, so pages change by swiping.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.rey.material.widget.TabIndicatorView;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.ui.fragment.ClueListFragment;
import com.aldelin.volunteer.hexi.ui.fragment.SquareBaseListFragment;
import com.aldelin.volunteer.hexi.ui.fragment.TopicListFragment;

public class MyConcernActivity extends ActionBarActivity {

    private TabIndicatorView tabIndicatorView;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_concern);
        setTitle(R.string.my_concern);
        needSession();
        tabIndicatorView = (TabIndicatorView) findViewById(R.id.tab_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Hidden before the adapter and the indicator factory are set. The titles still exist, but
        // no tabs are shown.
        tabIndicatorView.setVisibility(View.GONE);
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        tabIndicatorView.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager));
    }

    class MyAdapter extends FragmentPagerAdapter {

        private String[] titles = {getString(R.string.clue), getString(R.string.topic)};
        private Fragment[] fragments = new Fragment[2];

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 exist, since getCount returns 2. A cached fragment is
            // returned without being set up again.
            if (fragments[position] == null) {
                if (position == 0) {
                    fragments[position] = new ClueListFragment();
                } else {
                    fragments[position] = new TopicListFragment();
                }
                ((SquareBaseListFragment)fragments[position]).setMyConcernListType();
            }

            return fragments[position];
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
