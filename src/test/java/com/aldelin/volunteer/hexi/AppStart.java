package com.aldelin.volunteer.hexi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.aldelin.volunteer.hexi.ui.activity.AdActivity;
import com.aldelin.volunteer.hexi.ui.activity.GuideActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start command (README): the app started in its host as a phone starts it, against the
 * stand-in server, following the path a user takes from the launcher to the main screen and its
 * tabs. Prints what each screen shows and saves a picture of it under target/screens.
 * Run with: mvn test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = App.getApplication().getPackageManager()
                .getLaunchIntentForPackage(App.getApplication().getPackageName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.loading_viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            show("guide-" + (i + 1), guide);
        }
        guide.findViewById(R.id.start_app).performClick();
        WelcomeActivity welcome = next(guide, WelcomeActivity.class);
        show("welcome", welcome);
        Intent service = Shadows.shadowOf(welcome).getNextStartedService();
        System.out.println("[start] WelcomeActivity started " + service.getComponent().getShortClassName());
        settle(1200);
        final AdActivity ad = next(welcome, AdActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ad.findViewById(R.id.time_count).getVisibility() == View.VISIBLE;
            }
        });
        show("ad", ad);
        settle(3500);
        final MainActivity main = next(ad, MainActivity.class);
        main.findViewById(R.id.tv_jump_out).performClick();
        int[] tabs = {R.id.tab_main, R.id.tab_information, R.id.tab_notice, R.id.tab_personal};
        String[] names = {"home", "community", "tasks", "mine"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            settle(2500);
            show("main-" + names[i], main);
            Intent started = Shadows.shadowOf(main).getNextStartedActivity();
            if (started != null) {
                System.out.println("[start] the " + names[i] + " tab opened " + started);
            }
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("[start] " + name + " (" + activity.getClass().getSimpleName() + "): " + texts(root));
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
