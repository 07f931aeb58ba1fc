package com.aldelin.volunteer.hexi;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.util.StorageUtils;
import com.aldelin.volunteer.hexi.service.SelfParamsDealService;
import com.aldelin.volunteer.hexi.sp.AppSp;
import com.aldelin.volunteer.hexi.ui.activity.AdActivity;
import com.aldelin.volunteer.hexi.ui.activity.GuideActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start: launcher guide, welcome, splash ad, main screen; and the guide-image sync. */
public class StartTest extends AppTestBase {

    private GuideActivity launch() {
        Intent launcher = App.getApplication().getPackageManager()
                .getLaunchIntentForPackage(App.getApplication().getPackageName());
        return Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
    }

    @Test
    public void firstRunShowsTheGuideOnceAndStartGoesOn() {
        GuideActivity guide = launch();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.loading_viewpager);
        View start = guide.findViewById(R.id.start_app);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        next(guide, WelcomeActivity.class);
        assertTrue(guide.isFinishing());

        GuideActivity second = launch();
        assertTrue(second.isFinishing());
        next(second, WelcomeActivity.class);
    }

    @Test
    public void splashShowsTheServersAdAndSkipLeadsToTheMainScreen() {
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        final ImageView image = (ImageView) ad.findViewById(R.id.iv_background);
        final Button count = (Button) ad.findViewById(R.id.time_count);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null && count.getVisibility() == View.VISIBLE;
            }
        });
        // shown after 3 seconds, the ad's own countdown of 3 more seconds runs
        assertEquals("2", count.getText().toString());
        assertEquals(null, Shadows.shadowOf(ad).getNextStartedActivity());
        count.performClick();
        next(ad, MainActivity.class);
    }

    @Test
    public void startUpReachesTheMainScreenWithTheHomeContentOfTheArea() {
        GuideActivity guide = launch();
        guide.findViewById(R.id.start_app).performClick();
        WelcomeActivity welcome = next(guide, WelcomeActivity.class);
        settle(1200);
        AdActivity ad = next(welcome, AdActivity.class);
        settle(6500);
        final MainActivity main = next(ad, MainActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(main.getWindow().getDecorView()).contains("关于开展文明城区创建志愿服务活动的通知");
            }
        });
        String shown = texts(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("河西区"));
        assertTrue(shown, shown.contains("首页 | 社区 | 任务 | 我的"));
    }

    @Test
    public void guideImagesFromTheServersConfigShowInTheNextGuide() {
        Robolectric.buildService(SelfParamsDealService.class).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppSp.isShowGuide() && AppSp.getNavigationImg() != null
                        && AppSp.getNavigationImg().split(",").length == 3
                        && StorageUtils.getDiskCachePath("linkage/iconImage", App.getApplication()).list().length == 3;
            }
        });
        GuideActivity guide = launch();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.loading_viewpager);
        assertFalse(guide.isFinishing());
        assertEquals(3, pager.getAdapter().getCount());
        ImageView page = (ImageView) pager.getChildAt(0);
        assertTrue(page.getDrawable() instanceof BitmapDrawable);
    }
}
