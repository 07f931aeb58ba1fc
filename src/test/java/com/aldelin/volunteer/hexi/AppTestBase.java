package com.aldelin.volunteer.hexi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.APIExecutor;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.sp.AppSp;
import com.aldelin.volunteer.hexi.sp.SPManager;
import com.aldelin.volunteer.hexi.ui.activity.AdActivity;
import com.aldelin.volunteer.hexi.ui.activity.GuideActivity;
import com.aldelin.volunteer.hexi.ui.activity.LoginActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.WelcomeActivity;
import com.bumptech.glide.request.target.ViewTarget;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import server.StandInServer;

/**
 * Base of the app's tests: Robolectric has created App (its onCreate ran for real over the
 * stand-ins); the stand-in server runs on 127.0.0.1 for the whole test run, and the app is pointed
 * at it through its own server setting before API first loads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected static StandInServer server;

    @Before
    public void pointAppAtStandIn() {
        if (server == null) {
            server = StandInServer.start(0);
            final HttpUrl base = HttpUrl.parse(server.baseUrl());
            // The update check names its own host: it reaches the stand-in as a hosts entry would.
            APIExecutor.init(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    if ("updates.example".equals(request.url().host())) {
                        request = request.newBuilder().url(request.url().newBuilder()
                                .host(base.host()).port(base.port()).build()).build();
                    }
                    return chain.proceed(request);
                }
            }, null, -1, -1);
        }
        App.getApplication().getSharedPreferences("clue_srevice", Context.MODE_PRIVATE).edit()
                .putString("serer_name", server.baseUrl())
                .putString("serer_name_center", server.baseUrl()).commit();
    }

    /**
     * A phone starts each run in a new process; Robolectric keeps loaded classes from test to test,
     * so the statics that live for a process are cleared for the next App: Glide's tag id, which
     * App sets once, and the preferences caches.
     */
    @After
    public void clearProcessState() throws Exception {
        // answers still on their way belong to this test: they reach its screens, not the next test's
        Dispatcher calls = APIExecutor.getClient().dispatcher();
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            quiet = calls.runningCallsCount() + calls.queuedCallsCount() > 0 ? 0 : quiet + 1;
            step();
            Thread.sleep(20);
        }
        clear(ViewTarget.class, "tagId", null);
        clear(ViewTarget.class, "isTagUsedAtLeastOnce", Boolean.FALSE);
        clear(SPManager.class, "mInstance", null);
        clear(AppSp.class, "mUserSP", null);
    }

    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper (and time) until the condition holds: answers arrive from other threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                step();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the main looper for 20 ms of its clock, one task at a time. The clock moves at least 1 ms
     * before each task, as on a phone, so work that posts itself again until time has passed (the
     * scroller of a pull-to-refresh header) ends instead of looping at one moment.
     */
    private static void step() {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 20;
        long next = looper.getNextScheduledTaskTime().toMillis();
        while (next != 0 && next <= end) {
            long now = SystemClock.uptimeMillis();
            if (next != 0 && next > now) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(next - now));
            } else {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            }
            looper.runOneTask();
            next = looper.getNextScheduledTaskTime().toMillis();
        }
        long now = SystemClock.uptimeMillis();
        if (now < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - now));
        }
    }

    /** Lets the app run for a while of its clock, real time going at least as fast: answers, posted and delayed work. */
    protected static void settle(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            step();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The way a user starts the app: launcher guide, welcome, the splash ad skipped, the main screen. */
    protected static MainActivity startApp() {
        // what screens of an earlier start asked for is not this start's concern
        while (Shadows.shadowOf(App.getApplication()).getNextStartedActivity() != null) {
        }
        Intent launcher = App.getApplication().getPackageManager()
                .getLaunchIntentForPackage(App.getApplication().getPackageName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
        if (!guide.isFinishing()) {
            guide.findViewById(R.id.start_app).performClick();
        }
        final WelcomeActivity welcome = next(guide, WelcomeActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(welcome).peekNextStartedActivity() != null;
            }
        });
        AdActivity ad = next(welcome, AdActivity.class);
        final View skip = ad.findViewById(R.id.time_count);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return skip.getVisibility() == View.VISIBLE;
            }
        });
        skip.performClick();
        MainActivity main = next(ad, MainActivity.class);
        settle(300);
        return main;
    }

    /** Logs in on the login screen (the one the app opens when a job needs a user), as a user types it. */
    protected static User logIn(String mobile, String password) {
        final User user = App.getApplication().getUser_2();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.isLogin();
            }
        });
        if (!login.isFinishing()) {
            throw new AssertionError("the login screen stays open after logging in");
        }
        return user;
    }

    /** The activity the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The visible texts of a view tree, in order, one string. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                sb.append(text).append(" | ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
