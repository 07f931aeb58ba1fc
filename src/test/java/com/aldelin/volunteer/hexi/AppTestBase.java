package com.aldelin.volunteer.hexi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.APIExecutor;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.photopicker.Photo;
import com.aldelin.photopicker.PhotoGridActivity;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.UserResponse;
import com.aldelin.volunteer.hexi.sp.AppSp;
import com.aldelin.volunteer.hexi.sp.SPManager;
import com.aldelin.volunteer.hexi.ui.activity.AdActivity;
import com.aldelin.volunteer.hexi.ui.activity.ChooseLocationActivity;
import com.aldelin.volunteer.hexi.ui.activity.GuideActivity;
import com.aldelin.volunteer.hexi.ui.activity.LoginActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.WelcomeActivity;
import com.aldelin.volunteer.hexi.util.IDCardUtil;
import com.baidu.location.LocationClient;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: Robolectric has created App (its onCreate ran for real over the
 * stand-ins); the stand-in server runs on 127.0.0.1 for the whole test run, and the app is pointed
 * at it through its own server setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected static StandInServer server;
    /** A service whose requests reach a name the server lacks, so the server answers with its error; null for none. */
    protected static volatile String unserved;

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
                    if (unserved != null && request.url().encodedPath().endsWith("/" + unserved)) {
                        request = request.newBuilder().url(request.url().newBuilder().addPathSegment("gone").build()).build();
                    }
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
        unserved = null;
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
            if (next > now) {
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

    /** Logs in on the login screen (the one the app opens when a screen needs a user), as a user types it. */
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

    /** Waits until the activity has started one of this type (answers come later), then follows it. */
    protected static <T extends Activity> T follow(final Activity from, final Class<T> type) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = Shadows.shadowOf(from).peekNextStartedActivity();
                return started != null && started.getComponent() != null
                        && type.getName().equals(started.getComponent().getClassName());
            }
        });
        return next(from, type);
    }

    /** The user answers the permission dialog that the activity opened last. */
    protected static void answerPermissions(Activity activity, boolean allow) {
        Intent ask = null;
        for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                ask = next;
            }
        }
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            Shadows.shadowOf(App.getApplication()).grantPermissions(names);
        }
        Shadows.shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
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

    // ------------------------------------------------------------ helpers the tests share

    private static int sequence;

    /** A mobile no other test uses: 139 and eight digits from the clock and a counter. */
    protected static String newMobile() {
        sequence++;
        return "139" + String.format("%08d", (System.currentTimeMillis() / 10 * 10 + sequence) % 100000000L);
    }

    /** A valid identity-card number (Hexi district, born 1990-01-01) with the given sequence digits. */
    protected static String idCard(int seq) {
        String base = "12010319900101" + String.format("%03d", seq % 1000);
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (base.charAt(i) - '0') * weights[i];
        }
        return base + "10X98765432".charAt(sum % 11);
    }

    /** Registers a fresh account through the app's register call (as RegisterSecondActivity sends it). */
    protected static void register(String mobile, String name, String card, String password) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("name", name);
        params.put("password", StringUtils.md5(password));
        params.put("identityCard", card);
        params.put("eduBackground", "本科");
        params.put("politicalStatus", "群众");
        params.putAll(IDCardUtil.getBirAgeSex(card));
        params.put("workType", "0");
        params.put("registryOrgId", "98411");
        params.put("professionType", "教育");
        params.put("itemName", "河西区教育系统志愿服务队");
        register(params);
    }

    /** Registers a fresh account (password 123456, named prefix and the mobile's last four digits) of 98411; returns the mobile. */
    protected static String register(String prefix) {
        return register(prefix, null, "98411");
    }

    /** Registers a fresh account (password 123456, named prefix and the mobile's last four digits), card if given; returns the mobile. */
    protected static String register(String prefix, String card, String orgId) {
        String mobile = newMobile();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("name", prefix + mobile.substring(7));
        params.put("password", StringUtils.md5("123456"));
        if (card != null) {
            params.put("identityCard", card);
        }
        params.put("registryOrgId", orgId);
        register(params);
        return mobile;
    }

    /** Sends the app's register call with these fields and waits until the server has taken it. */
    private static void register(HashMap<String, String> params) {
        final boolean[] done = {false};
        API.register(null, params, new SimpleResponseListener<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                done[0] = response.isSuccess();
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Points the way the app earns them: the daily sign-in, through the app's call. */
    protected static void earnDailyPoints() {
        final boolean[] signed = {false};
        API.userSignIn(null, "120103", new SimpleResponseListener() {
            @Override
            public void onSuccess(Object response) {
                signed[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signed[0];
            }
        });
    }

    /** The rows of a server table whose key has the value. */
    protected static JsonArray rows(String table, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : JsonParser.parseString(server.table(table)).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                out.add(o);
            }
        }
        return out;
    }

    /** The first row of a server table whose key has the value. */
    protected static JsonObject row(String table, String key, String value) {
        JsonArray found = rows(table, key, value);
        if (found.size() == 0) {
            throw new AssertionError("no " + table + " row with " + key + " " + value);
        }
        return found.get(0).getAsJsonObject();
    }

    /** A field of the first row of a server table whose key has the value, as text (null if the row has none). */
    protected static String field(String table, String key, String value, String name) {
        JsonObject o = row(table, key, value);
        return o.has(name) ? o.get(name).getAsString() : null;
    }

    /** A field of a row, as text. */
    protected static String string(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** Types the text into the screen's field. */
    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits until the screen has finished. */
    protected static void waitForFinish(final Activity screen) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /** Waits until the latest toast shows the text. */
    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The visible text view showing exactly this text, or null. */
    protected static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type in the tree (with exactly this text, if one is given), shown or not. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V find(View view, Class<V> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return (V) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text: the clickable view around it, or else its list row. */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(root));
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.hasOnClickListeners() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    /** Taps the view of the screen showing the text, as tap(View, String). */
    protected static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    /** Waits for the text on screen (answers come later), then taps it as tap(View, String). */
    protected static void tapWhenShown(final View root, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(root, text) != null;
            }
        });
        tap(root, text);
    }

    /** The tab of the screen's tabs with the given title. */
    protected static View tab(Activity screen, String title) {
        View found = find(screen.getWindow().getDecorView(), title);
        if (found == null) {
            throw new AssertionError("no tab " + title);
        }
        return found;
    }

    /** Taps the view that opens a picker, takes the option with this label (null: the one it shows), confirms; returns its wheel. */
    protected static NumberPicker pick(View opener, String label) {
        final Dialog before = ShadowDialog.getLatestDialog();
        opener.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof OptionsPickerView && d != before && d.isShowing();
            }
        });
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker wheel = find(root, NumberPicker.class, null);
        if (label != null) {
            String[] labels = wheel.getDisplayedValues();
            int at = Arrays.asList(labels).indexOf(label);
            assertTrue(label + " not in " + Arrays.toString(labels), at >= 0);
            wheel.setValue(at);
        }
        find(root, TextView.class, "确定").performClick();
        return wheel;
    }

    /** A photo taken on the device: a JPEG file in its DCIM folder. */
    protected static String photo(String name, int color) throws Exception {
        File file = new File(App.getApplication().getExternalFilesDir(null), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** A photo taken on the device, the one photo its media store lists; returns its path. */
    protected static String devicePhoto() throws Exception {
        String path = photo("photo" + System.nanoTime() + ".jpg", 0xFF1E90FF);
        mediaStore(path);
        return path;
    }

    /** The device's media store lists these photos (one album) from now on. */
    protected static void mediaStore(String... photos) {
        MediaStoreProvider.photos.clear();
        MediaStoreProvider.photos.addAll(Arrays.asList(photos));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** The device's media store: the photos on the device, one album, as the photo picker queries it. */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<String> photos = new ArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String photo : photos) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = "_data".equals(projection[i]) ? photo : projection[i].startsWith("count") ? photos.size()
                            : "bucket_id".equals(projection[i]) ? 1 : "Camera";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Taps the add tile of a post's photos, checks the photo in the picker and finishes. */
    protected static void pickPhoto(Activity post, RecyclerView attach, String photo) {
        attach.getChildAt(0).findViewById(R.id.image_view).performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(post).getNextStartedActivityForResult();
        final PhotoGridActivity picker = Robolectric.buildActivity(PhotoGridActivity.class, request.intent).setup().get();
        final GridView grid = (GridView) picker.findViewById(com.aldelin.mobilelibrary.R.id.photo_grid);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        assertEquals(photo, ((Photo) grid.getAdapter().getItem(1)).imgPath);
        grid.getAdapter().getView(1, null, grid).findViewById(com.aldelin.mobilelibrary.R.id.check).performClick();
        picker.findViewById(com.aldelin.mobilelibrary.R.id.finish_button).performClick();
        Shadows.shadowOf(post).receiveResult(request.intent, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        settle(100);
    }

    /** Opens the place chooser, takes the device's position and confirms it. */
    protected static void choosePlace(Activity post) {
        LocationClient.setMockLocation(39.1102, 117.2241, "河西区友谊路与永安道交口", "天津市", "332", 30);
        post.findViewById(R.id.choose_location).performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(post).getNextStartedActivityForResult();
        final ChooseLocationActivity place = Robolectric.buildActivity(ChooseLocationActivity.class, request.intent).setup().get();
        final EditText key = (EditText) place.findViewById(R.id.search_key);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return key.getText().length() > 0;
            }
        });
        place.findViewById(R.id.confirm).performClick();
        waitForFinish(place);
        LocationClient.clearMockLocation();
        Shadows.shadowOf(post).receiveResult(request.intent, Shadows.shadowOf(place).getResultCode(),
                Shadows.shadowOf(place).getResultIntent());
        settle(100);
    }

    /** The label of a theme that a post's theme grid offers, bound by the grid's adapter (its listener set). */
    @SuppressWarnings("unchecked")
    protected static View theme(RecyclerView grid, String name) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View label = find(holder.itemView, name);
            if (label != null) {
                return label;
            }
        }
        throw new AssertionError("no theme " + name);
    }

    /** The view of the page the pager shows, once its list has loaded. */
    protected static View page(final ViewPager pager) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        final View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return data(list(view)) != null && data(list(view)).getCount() > 0;
            }
        });
        return view;
    }

    /** The list of a PtrLazyListView in the tree. */
    protected static ListView list(View view) {
        if (view instanceof PtrLazyListView) {
            return ((PtrLazyListView) view).getLazyLoadListView();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = list(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The adapter of a list's own rows (without its header and footer views). */
    protected static ListAdapter data(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The texts of every row of a list, each bound afresh by its adapter. */
    protected static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = data(list);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            sb.append(texts(adapter.getView(i, null, list))).append('\n');
        }
        return sb.toString();
    }

    /** The row of a list that shows the text, bound afresh (its listeners set). */
    protected static View row(ListView list, String text) {
        ListAdapter adapter = data(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows(list));
    }

    /** The list row of the screen's list that shows the text, once it shows. */
    protected static View rowWith(final Activity screen, final String text) {
        final View[] row = {null};
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                row[0] = rowWith(screen.getWindow().getDecorView(), text);
                if (row[0] == null) {
                    scrollLists(screen.getWindow().getDecorView());
                }
                return row[0] != null;
            }
        });
        return row[0];
    }

    /** Scrolls each list on the screen on by what it shows, and back to its top at its end. */
    private static void scrollLists(View view) {
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE) {
            ListView list = (ListView) view;
            int last = list.getLastVisiblePosition();
            list.setSelection(last >= list.getCount() - 1 ? 0 : Math.max(last, list.getFirstVisiblePosition() + 1));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The shown row of a shown list in the tree that shows the text, or null. */
    protected static View rowWith(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (view instanceof ListView && texts(child).contains(text)) {
                return child;
            }
            View found = rowWith(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user's unread messages as the server holds them. */
    protected static int unread(String userId) {
        int n = 0;
        for (JsonElement e : JsonParser.parseString(server.table("messages")).getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            n += userId.equals(m.get("userId").getAsString()) && m.has("isRead") && m.get("isRead").getAsInt() == 0 ? 1 : 0;
        }
        return n;
    }

    /** The shown row of a list that shows the text, scrolled to as a user scrolls. */
    protected static View shownRow(final ListView list, final String text) {
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            private int position;

            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (texts(list.getChildAt(i)).contains(text)) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                if (list.getCount() > 0) {
                    position = (position + 1) % list.getCount();
                    list.setSelection(position);
                }
                return false;
            }
        });
        return found[0];
    }

    /** Taps the row of a list that shows the text, as a user taps it. */
    protected static void tapRow(ListView list, String text) {
        View row = shownRow(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
