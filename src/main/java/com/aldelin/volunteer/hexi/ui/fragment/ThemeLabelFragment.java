/*
 * Shows one pager page for each theme label of the current area's department, with a tab strip
 * when there is more than one label. initData, on first view creation, and doOnResume, when the
 * department number has changed, both call loadThemeLabel. loadThemeLabel fetches labels and
 * passes them to initViewPagerList, which puts a "最新" label with id -1 first, rebuilds the tab
 * strip and drops the adapter's cached pages. An EventChangeThemePage of the same type switches at
 * once to the page whose label id matches and also stores that index in eventPageIndex, which
 * doOnResume applies again and then clears. Each page is a ClueListFragment, TopicListFragment or
 * StoryListFragment, chosen by type.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rey.material.widget.TabIndicatorView;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.widget.EmptyView;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.ThemeLabel;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.ThemeLabelResponse;
import com.aldelin.volunteer.hexi.eventbus.EventAreaChange;
import com.aldelin.volunteer.hexi.eventbus.EventChangeThemePage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ThemeLabelFragment extends BaseFragment {

    /**
     * 传递类型:线索类型
     */
    public static final int TYPE_CLUE = 1;

    /**
     * TYPE_TOPIC and TYPE_STORY pick the page fragment class; loadThemeLabel requests themeType 0
     * for TYPE_CLUE and 5 for every other type.
     */
    public static final int TYPE_TOPIC = 2;

    public static final int TYPE_STORY = 3;

    /**
     * Kept across view rebuilds so the pager and loaded labels are not recreated.
     */
    protected View contentView;
    protected LinearLayout viewContainer;
    protected ViewPager viewPager;
    protected EmptyView emptyView;
    protected TabIndicatorView tabIndicatorView;
    protected View indicatorLine;
    /**
     * Index matches pager position; after any load, index 0 holds the "最新" label.
     */
    protected List<ThemeLabel> labelList;
    /**
     * Page selected after a reload that yields more than one label.
     */
    protected int currentPagerItem = 0;
    protected int type = TYPE_CLUE;

    /**
     * Department number of the last load; doOnResume compares it with the current area's number to
     * decide whether to reload.
     */
    private String departmentNo = null;
    private MyFragmentPagerAdapter myFragmentPagerAdapter = null;
    private int eventPageIndex = -1;//帖子缓存的主题的position


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the first load so the first onResume finds no change and does not fetch a
        // second time.
        departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        // Registration lasts from onCreate to onDestroy, so events also arrive while the fragment
        // is paused or its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first call builds the views and starts loading; later calls pass the kept view to
        // removeSelf and return it again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_theme_label, null);
            viewContainer = (LinearLayout) contentView.findViewById(R.id.view_container);
            viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
            indicatorLine = contentView.findViewById(R.id.indicator_line);
            emptyView = (EmptyView) contentView.findViewById(R.id.empty_view);
            Bundle bundle = getArguments();
            if (bundle != null) {
                type = bundle.getInt("type", TYPE_CLUE);
            }
            initData();
        } else {
            removeSelf(contentView);
        }

        return contentView;
    }

    @Subscribe
    public void onEventMainThread(EventAreaChange event) {
        // An area change reloads at once only while the fragment is resumed.
        if (isResumed()) {
            doOnResume();
        } else {
            //do nothing, when this fragment is on the background, the team layout list will be reloaded in doOnResume method();
        }
    }

    @Subscribe
    public void onEventMainThread(EventChangeThemePage event) {

        // Events meant for another list type are ignored.
        if (event.type != type) return;

        long id = event.themeContentId;

        // Stays -1 when no label matches. Because "最新" has id -1, an event with themeContentId -1
        // selects page 0. labelList must already exist, which it does once onCreateView has run
        // initData.
        int pageIndex = -1;
        for (int i = 0; i < labelList.size(); i++) {
            if (id == labelList.get(i).id) {
                pageIndex = i;
                break;
            }
        }

        eventPageIndex = pageIndex;
        changePager(pageIndex);
    }

    /**
     * Switches only to a valid index within the adapter's count; for example, index 3 with 3 pages
     * is ignored.
     */
    private void changePager(int pageIndex) {
        if (pageIndex != -1 && myFragmentPagerAdapter != null && pageIndex < myFragmentPagerAdapter.getCount()) {
            viewPager.setCurrentItem(eventPageIndex);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        doOnResume();
    }

    private void doOnResume() {
        String tempNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        // A null department number never triggers a reload; an unchanged one applies the pending
        // event page and then clears it.
        if (tempNo != null && !tempNo.equals(departmentNo)) {
            loadThemeLabel();
        } else {
            changePager(eventPageIndex);
            eventPageIndex = -1;
        }
    }

    public void initData() {
        labelList = new ArrayList<ThemeLabel>();
        loadThemeLabel();
    }

    private void loadThemeLabel() {

        departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        int themeType = type == TYPE_CLUE ? 0 : 5;

        // The loading state stays until the reply arrives, and both callbacks hide it.
        emptyView.setLoadingStatus();
        API.getThemeByDepartmentNo(getActivity(), departmentNo, themeType, new SimpleResponseListener<ThemeLabelResponse>() {

            @Override
            public void onSuccess(ThemeLabelResponse response) {
                List<ThemeLabel> result = null;
                emptyView.hide();
                // A failed reply or a missing body leaves result null, which leaves only the "最新"
                // page.
                if (response.isSuccess() && response.response != null) {
                    result = response.response.getModule();
                }
                initViewPagerList(result);
            }

            @Override
            public void onError(HError error) {
                emptyView.hide();
                initViewPagerList(null);
            }
        });
    }

    private void initViewPagerList(List<ThemeLabel> list) {
        // A reply that arrives after detach, or while the activity is finishing, is dropped, since
        // building pages needs resources and getChildFragmentManager.
        if (!isAdded() || (getActivity() != null && getActivity().isFinishing())) {
            return;
        }
        if (labelList == null) {
            labelList = new ArrayList<ThemeLabel>();
        } else {
            // Cleared in place because the adapter's dataList refers to this same list object.
            labelList.clear();
        }
        ThemeLabel newLabel = new ThemeLabel();
        newLabel.name = "最新";
        newLabel.id = -1;
        labelList.add(0, newLabel);//始终有个默认的标签,默认是 "最新"
        if (list != null) {
            labelList.addAll(list);//received data
        }
        // The old tab strip is removed first, so the container never holds more than one.
        if (tabIndicatorView != null && tabIndicatorView.getParent() != null) {
            ((ViewGroup) tabIndicatorView.getParent()).removeView(tabIndicatorView);
        }
        tabIndicatorView = null;
        // With only "最新" there is nothing to switch between, so no tab strip is added and the
        // divider is hidden.
        if (labelList.size() == 1) {
            indicatorLine.setVisibility(View.GONE);
        } else {
            tabIndicatorView = new TabIndicatorView(getActivity());
            tabIndicatorView.setIndicatorColor(getResources().getColor(R.color.theme_color));
            tabIndicatorView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.h70)));
            tabIndicatorView.setBackgroundColor(Color.WHITE);
            tabIndicatorView.setVisibility(View.VISIBLE);
            indicatorLine.setVisibility(View.VISIBLE);
            tabIndicatorView.setTextSize((int) getResources().getDimension(R.dimen.w32));
            // Index 0 places the tab strip above the pager.
            viewContainer.addView(tabIndicatorView, 0);
            int mode = calculateTabIndicatorMode(labelList);
            tabIndicatorView.setMode(mode);
        }

        if (myFragmentPagerAdapter == null) {
            myFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), labelList);
        } else {
            myFragmentPagerAdapter.dataList = labelList;
        }
        // Cached page fragments are removed before the adapter is attached again, so getItem
        // builds fresh pages for the new labels.
        myFragmentPagerAdapter.clearCacheFragment();
        viewPager.setAdapter(myFragmentPagerAdapter);
        myFragmentPagerAdapter.notifyDataSetChanged();

        if (tabIndicatorView != null) {
            // The factory is attached after the pager has its adapter, so the tabs can read titles
            // and hot flags from it.
            tabIndicatorView.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager));
        }

        if (labelList.size() > 1) {
            viewPager.setCurrentItem(currentPagerItem);
        } else {
            viewPager.setCurrentItem(0);
        }

    }

    /**
     * Sums the name lengths. For example, "最新" plus two three-character labels gives 3 labels and
     * length 8, so mode 1 is returned; a fifth label always gives 0.
     */
    private int calculateTabIndicatorMode(List<ThemeLabel> datas) {
        int mode = 0;
        int length = 0;//标签总计名字长度
        for (ThemeLabel label : datas) {
            length += label.name != null ? label.name.length() : 0;
        }
        // 标签少且名字短时使用模式 1,否则使用模式 0
        if (datas.size() < 5 && length < 13) {
            mode = 1;
        }
        return mode;
    }

    /**
     * Caches each page fragment by position in mPageMap so clearCacheFragment can remove them all
     * through the child FragmentManager.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter implements TabIndicatorView.ViewPagerIndicatorFactory.IndicatorHotAdapter {
        private SparseArray<Fragment> mPageMap = new SparseArray<Fragment>();
        List<ThemeLabel> dataList;
        private FragmentManager fm;

        public MyFragmentPagerAdapter(FragmentManager fm, List<ThemeLabel> data) {
            super(fm);
            this.fm = fm;
            this.dataList = data;
        }

        /**
         * commitAllowingStateLoss lets the removal run even after the state has been saved;
         * mPageMap is emptied either way.
         */
        public void clearCacheFragment() {
            FragmentTransaction ft = fm.beginTransaction();
            for (int i = 0; i < mPageMap.size(); i++) {
                ft.remove(mPageMap.valueAt(i));
            }
            ft.commitAllowingStateLoss();

            mPageMap.clear();
        }

        @Override
        public Fragment getItem(int position) {
            // A cached fragment for this position is returned as is; otherwise one is created for
            // the label and cached.
            Fragment item = mPageMap.get(position);
            ThemeLabel label = dataList.get(position);
            if (item == null) {
                if (type == TYPE_CLUE) {
                    item = new ClueListFragment();
                } else if (type == TYPE_TOPIC) {
                    item = new TopicListFragment();
                } else if (type == TYPE_STORY){
                    item = new StoryListFragment();
                }
                //ThemeLabel id = -1 means see all topic with this theme
                String themeLabelId = null;
                // Any id of 0 or below, including the -1 of "最新", passes null as the label id.
                if (label.id > 0) {
                    themeLabelId = String.valueOf(label.id);
                }
                ((SquareBaseListFragment) item).setPublicListType(themeLabelId, label.name);
                mPageMap.put(position, item);
            }
            return item;

        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return dataList.get(position).name;
        }

        /**
         * POSITION_NONE makes the pager treat every existing page as gone on notifyDataSetChanged,
         * so pages are rebuilt for the new labels.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Lets the tab strip mark a tab from the label's own isHot flag.
         */
        @Override
        public boolean isHot(int position) {
            return dataList.get(position).isHot();
        }
    }

}
