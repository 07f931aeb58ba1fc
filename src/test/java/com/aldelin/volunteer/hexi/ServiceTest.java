package com.aldelin.volunteer.hexi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;

import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.ui.activity.BrowserActivity;
import com.aldelin.volunteer.hexi.ui.activity.ConvenienceListActivity;
import com.aldelin.volunteer.hexi.ui.activity.GuideDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.SafeDetailActivity;
import com.baidu.location.LocationClient;
import com.tbruyelle.rxpermissions.ShadowActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Convenience services: tiles, guides and safety articles. */
public class ServiceTest extends AppTestBase {

    @After
    public void devicePlaceBack() {
        LocationClient.clearMockLocation();
    }

    @Test
    public void tileLinksToThePlaceAndGuideAndSafetyArticleOpenWithTheAttachment() throws Exception {
        startApp();
        App app = App.getApplication();
        LocationClient.setMockLocation(39.0712, 117.2254, "天津市河西区梅江", "天津市", "332", 30);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ConvenienceListActivity services = Robolectric.buildActivity(ConvenienceListActivity.class,
                new Intent(app, ConvenienceListActivity.class)).setup().get();
        View screen = services.getWindow().getDecorView();

        // the bike tile searches around the device's position
        tapWhenShown(screen, "自行车");
        Intent browser = shadowOf(services).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        String url = browser.getStringExtra("url");
        assertTrue(url, url.contains("wd=自行车&c=332") && url.contains("nb_x=117.2254&nb_y=39.0712"));

        // with the network down the guide and safety lists say so, and load on a tap once it is back
        retryOnceBack(services, R.id.guide);
        tapWhenShown(screen, "居住证办理指南");
        GuideDetailActivity guide = follow(services, GuideDetailActivity.class);
        assertTrue(texts(guide.getWindow().getDecorView()).contains("居住证申请表.png"));

        // a safety article: its attachment is downloaded once the user allows storage
        retryOnceBack(services, R.id.safe_page);
        tapWhenShown(screen, "家庭用电安全");
        final SafeDetailActivity safe = follow(services, SafeDetailActivity.class);
        tapWhenShown(safe.getWindow().getDecorView(), "用电安全.png");
        ShadowActivity ask = next(safe, ShadowActivity.class);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(request.requestedPermissions);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = shadowOf(safe).peekNextStartedActivity();
                return started != null && Intent.ACTION_VIEW.equals(started.getAction());
            }
        });
        Intent open = shadowOf(safe).getNextStartedActivity();
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/images/yellow.png").toPath()),
                Files.readAllBytes(new File(open.getData().getPath()).toPath())));
    }

    /** Opens the tab while no server answers, then taps the list's retry once the server is back. */
    private static void retryOnceBack(ConvenienceListActivity services, int tab) {
        final View screen = services.getWindow().getDecorView();
        API.setUrl("http://localhost:1", "http://localhost:1");
        services.findViewById(tab).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(screen, "请求失败，点击重试") != null;
            }
        });
        API.setUrl(server.baseUrl(), server.baseUrl());
        tap(screen, "请求失败，点击重试");
    }
}
