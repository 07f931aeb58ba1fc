package com.aldelin.volunteer.hexi;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.service.GpsService;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.UserSignInActivity;
import com.baidu.location.LocationClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Signing in and out at a range, location check-in and footprints, position reporting. */
public class SignTest extends AppTestBase {

    @After
    public void placeBack() {
        LocationClient.clearMockLocation();
    }

    @Test
    public void signInAndOutInsideARangeAndRefusedOutsideIt() {
        String mobile = register("签到");
        final String id = string(row("users", "mobile", mobile), "id");
        server.insert("signAreas", "{\"rangeId\": " + id + "0, \"rangeName\": \"测试范围" + id
                + "\", \"radius\": 300, \"lon\": 117.2100, \"lat\": 39.1150, \"userIds\": [\"" + id + "\"]}");
        LocationClient.setMockLocation(39.1151, 117.2101, "天津市河西区", "天津市", "319", 20);
        MainActivity main = startApp();
        logIn(mobile, "123456");

        main.findViewById(R.id.module_sign).performClick();
        final SignActivity sign = next(main, SignActivity.class);
        final TextView status = (TextView) sign.findViewById(R.id.tv_sign_status);
        final TextView label = (TextView) sign.findViewById(R.id.tv_sign_in);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "(已进入签到范围)".equals(status.getText().toString());
            }
        });
        // in, out, and in again: the screen goes back to signing in after a sign-out
        String[] labels = {"签退", "签到", "签退"};
        for (final String after : labels) {
            settle(300);
            ShadowToast.reset();
            sign.findViewById(R.id.layout_sign).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("测试范围" + id, dialog.getListView().getAdapter().getItem(0));
            dialog.getListView().performItemClick(null, 0, 0);
            dialog.dismiss();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return after.equals(label.getText().toString());
                }
            });
            assertEquals("签退".equals(after) ? "签到成功" : "签退成功", ShadowToast.getTextOfLatestToast());
        }
        JsonArray records = rows("signRecords", "userId", id);
        assertEquals(2, records.size());
        assertTrue(records.get(0).getAsJsonObject().has("signOffDate"));
        assertFalse(records.get(1).getAsJsonObject().has("signOffDate"));

        // elsewhere: the screen opened there says so and refuses
        LocationClient.setMockLocation(39.1300, 117.2100, "天津市河西区", "天津市", "319", 20);
        main.findViewById(R.id.module_sign).performClick();
        final SignActivity away = next(main, SignActivity.class);
        final TextView awayStatus = (TextView) away.findViewById(R.id.tv_sign_status);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "(未进入签到范围)".equals(awayStatus.getText().toString());
            }
        });
        ShadowToast.reset();
        away.findViewById(R.id.layout_sign).performClick();
        assertEquals("当前未在签到范围内", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows("signRecords", "userId", id).size());
    }

    @Test
    public void locationCheckInAddsTheAddressToTheFootprints() {
        String mobile = register("足迹");
        final String id = string(row("users", "mobile", mobile), "id");
        final String address = "天津市河西区足迹路" + id + "号";
        LocationClient.setMockLocation(39.1100, 117.2200, address, "天津市", "319", 20);
        startApp();
        logIn(mobile, "123456");

        final UserSignInActivity screen = Robolectric.buildActivity(UserSignInActivity.class,
                new Intent(App.getApplication(), UserSignInActivity.class)).setup().get();
        final View list = screen.findViewById(R.id.ptr_lazy_list_view);
        settle(1500);
        assertFalse(texts(list).contains(address));
        tap(screen.getWindow().getDecorView(), "签到");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list).contains(address);
            }
        });
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        JsonObject position = row("positions", "userId", id);
        assertEquals(address, string(position, "address"));
        assertEquals(117.2200, position.get("baiduX").getAsDouble(), 1e-6);
        assertEquals(39.1100, position.get("baiduY").getAsDouble(), 1e-6);
    }

    @Test
    public void gpsServicePostsEachFixWithTheUsersNameUntilLogout() {
        String mobile = register("定位");
        final String id = string(row("users", "mobile", mobile), "id");
        final String name = string(row("users", "mobile", mobile), "name");
        LocationClient.setMockLocation(39.1000, 117.2300, "天津市河西区", "天津市", "319", 20);
        logIn(mobile, "123456");
        MainActivity main = startApp();

        // the service the app asked for, created as Android does
        Intent started = null;
        for (Intent i = Shadows.shadowOf(main).getNextStartedService(); i != null; i = Shadows.shadowOf(main).getNextStartedService()) {
            if (GpsService.class.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        assertNotNull(started);
        ServiceController<GpsService> service = Robolectric.buildService(GpsService.class, started).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows("punches", "userId", id).size() == 1;
            }
        });
        JsonObject punch = rows("punches", "userId", id).get(0).getAsJsonObject();
        assertEquals(name, string(punch, "createUser"));
        assertEquals(39.1000, punch.get("lat").getAsDouble(), 1e-6);
        assertEquals(0, punch.get("flag").getAsInt());

        // the next fix, five minutes on
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(GpsService.GPS_TIME));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows("punches", "userId", id).size() == 2;
            }
        });

        // Mine -> log out stops it
        main.findViewById(R.id.tab_personal).performClick();
        settle(200);
        main.findViewById(R.id.exit).performClick();
        Intent stopped = Shadows.shadowOf(main).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(GpsService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        assertFalse(GpsService.isRunning());
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(GpsService.GPS_TIME));
        settle(500);
        assertEquals(2, rows("punches", "userId", id).size());
    }
}
