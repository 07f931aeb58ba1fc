/*
 * Shows the first-run guide pages, then opens WelcomeActivity. Pages come from navigation images
 * cached on disk whose URLs are stored in AppSp; when none of them decode, the four bundled images
 * are used. prepareData builds the page views and showViewPager attaches them to the pager, with
 * the start button shown on the last page, or at once when there is only one page. A saved flag
 * sends later launches straight to WelcomeActivity.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldelin.mobilelibrary.util.StorageUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.entity.AreaSpecialEntity;
import com.aldelin.volunteer.hexi.sp.AppSp;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.widget.DotView;

import java.io.File;
import java.util.ArrayList;

public class GuideActivity extends Activity {

    private MyPagerAdapter myAdapter;
    private ViewPager myViewPager;
    private DotView mDotView;
    private View mStartApp;
    private ArrayList<View> mListViews;
    private View mDelayView;
    private String[] mUrls;

    /**
     * Fallback pages, used when no cached navigation image decodes.
     */
    private int[] mRes = new int[] {
            R.drawable.boot_page_1, R.drawable.boot_page_2, R.drawable.boot_page_3,
            R.drawable.boot_page_4
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重置地区专属配置
        App.getApplication().getAreaSpecialEntity().copyEntity(new AreaSpecialEntity());
        //判断app是否已经被载入过了，如果被载入过直接过welcome界面
        if (AppSp.isShowGuide()) {
            // The guide was shown before, so this launch forwards to the welcome screen and
            // finishes.
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        } else {
            // Marked as shown on first launch, so the guide appears only once.
            AppSp.setShowGuide(true);
        }
        setContentView(R.layout.activity_frist_loading);
        mDelayView = findViewById(R.id.delay_view);
        myAdapter = new MyPagerAdapter();
        myViewPager = (ViewPager) findViewById(R.id.loading_viewpager);
        mDotView = (DotView) findViewById(R.id.dots);
        // The dots stay hidden, although showViewPager still sets their total and index.
        mDotView.setVisibility(View.GONE);
        mStartApp = findViewById(R.id.start_app);

        //监听按钮，点击进行跳转
        mStartApp.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, WelcomeActivity.class));
                finish();
            }
        });
        prepareData();
    }

    private void prepareData() {
        mListViews = new ArrayList<>();
        //从sp里读取一长串的url，并且是用","分割的
        String naImage = AppSp.getNavigationImg();
        if (!TextUtils.isEmpty(naImage)) {
            // Each comma-separated entry is looked up as a file named by the md5 of its URL, in the
            // cache SelfParamsDealService saves them to. Empty entries and files that fail to
            // decode are skipped.
            mUrls = naImage.split(",");
            for (int i = 0; i < mUrls.length; i++) {
                if (!TextUtils.isEmpty(mUrls[i])) {
                    Bitmap b = BitmapFactory.decodeFile(new File(StorageUtils.getDiskCachePath("linkage/iconImage", this),
                            StringUtils.md5(mUrls[i])).getPath());
                    if (b != null) {
                        ImageView iv = new ImageView(this);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageBitmap(b);
                        mListViews.add(iv);
                    }
                }
            }
        }
        // Also reached when the preference is empty or every entry failed to decode.
        if (CollectionUtils.isEmpty(mListViews)) {
            //没有可用的网络图片时，使用内置的引导图
            for (int i = 0; i < mRes.length; i++) {
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageResource(mRes[i]);
                mListViews.add(iv);
            }
        }
        showViewPager();
    }

    //显示启动引导页
    private void showViewPager() {
        // Acts on the first call only: it hides the delay view, so any later call finds it gone
        // and does nothing.
        if (mDelayView.getVisibility() == View.VISIBLE) {
            mDelayView.setVisibility(View.GONE);
            // With a single page no page change ever fires to reveal the button, so it is shown at
            // once.
            if (mListViews.size() <= 1) {
                mStartApp.setVisibility(View.VISIBLE);
            } else {
                mStartApp.setVisibility(View.GONE);
            }
            mDotView.setTotal(mListViews.size());
            mDotView.setIndex(0);

            //apapter绑定数据集
            myViewPager.setAdapter(myAdapter);
            //为viewpager绑定switch监听事件
            myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                public void onPageScrollStateChanged(int state) {
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                //最后一页显示进入按钮，并更新指示点
                public void onPageSelected(int position) {
                    // E.g. with four pages the button appears at position 3 and hides again when
                    // the user swipes back.
                    if (position == mListViews.size() - 1) {
                        mStartApp.setVisibility(View.VISIBLE);
                    } else {
                        mStartApp.setVisibility(View.GONE);
                    }
                    mDotView.setIndex(position);
                }
            });
            myViewPager.setCurrentItem(0);
        }
    }

    private class MyPagerAdapter extends PagerAdapter {

        public MyPagerAdapter() {

        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each page object is the prebuilt view itself, which is why isViewFromObject compares by
         * identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            return mListViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Takes the view out of the pager so instantiateItem can add the same instance again
            // later.
            myViewPager.removeView(mListViews.get(position));
        }
    }
}
