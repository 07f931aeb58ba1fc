/*
 * Shows the user's own comments in two swipeable tabs, clue comments first and topic comments
 * second, each in a MyCommentFragment. The pager adapter creates each fragment the first time its
 * position is requested and keeps it in an array. The first is set up with asClueComment and the
 * second with asTopicComment. The tab indicator takes its tabs from the pager and the adapter's
 * titles.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.rey.material.widget.TabIndicatorView;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.ui.fragment.MyCommentFragment;

public class MyCommentActivity extends ActionBarActivity {

    private TabIndicatorView tabIndicatorView;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_concern);
        setTitle(R.string.my_comment);
        needSession();
        tabIndicatorView = (TabIndicatorView) findViewById(R.id.tab_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // The adapter is set on the pager first, so the indicator factory built from the pager can
        // use its pages and titles.
        tabIndicatorView.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager));
    }

    class MyAdapter extends FragmentPagerAdapter {

        /**
         * Index 0 is the clue title and index 1 the topic title, matching the fragment positions.
         * getString works here because the adapter is created in onCreate.
         */
        private String[] titles = {getString(R.string.clue), getString(R.string.topic)};
        private Fragment[] fragments = new Fragment[2];

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is built once and then reused. Only positions 0 and 1 exist, since
            // getCount returns 2.
            if (fragments[position] == null) {
                if (position == 0) {
                    fragments[position] = new MyCommentFragment();
                } else {
                    fragments[position] = new MyCommentFragment();
                }
                // Both positions create the same class; this call alone decides whether a page
                // lists clue or topic comments.
                if (position == 0) {
                    ((MyCommentFragment) fragments[position]).asClueComment();
                } else {
                    ((MyCommentFragment) fragments[position]).asTopicComment();
                }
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
