package com.aldelin.volunteer.hexi;

import android.content.Intent;
import android.view.View;

import com.aldelin.volunteer.hexi.api.entity.AroundPerson;
import com.aldelin.volunteer.hexi.ui.activity.AroundClueActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextureMapView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Community tab (volunteers around the device) and the clues around the device. */
public class CommunityTest extends AppTestBase {

    @After
    public void devicePlaceBack() {
        LocationClient.clearMockLocation();
    }

    /** The marker of the volunteer with the given name on the map, once it shows. */
    private static Marker volunteer(final BaiduMap map, final String name) {
        final Marker[] found = {null};
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Overlay overlay : map.getOverlays()) {
                    if (overlay instanceof Marker && ((Marker) overlay).getExtraInfo() != null
                            && ((Marker) overlay).getExtraInfo().get("marker_infor") instanceof AroundPerson
                            && name.equals(((AroundPerson) ((Marker) overlay).getExtraInfo().get("marker_infor")).name)) {
                        found[0] = (Marker) overlay;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void theCommunityShowsTheVolunteersAroundTheDeviceAndAVolunteersPostsAndTasks() {
        LocationClient.setMockLocation(39.1095, 117.2234, "天津市河西区友谊路", "天津市", "332", 30);
        MainActivity main = startApp();
        logIn("13800000002", "123456");
        main.findViewById(R.id.tab_information).performClick();
        BaiduMap map = ((TextureMapView) main.findViewById(R.id.mapview)).getMap();

        Marker near = volunteer(map, "河西小明");
        volunteer(map, "友谊老赵");
        for (Overlay overlay : map.getOverlays()) {
            Object person = overlay instanceof Marker && ((Marker) overlay).getExtraInfo() != null
                    ? ((Marker) overlay).getExtraInfo().get("marker_infor") : null;
            assertFalse(person instanceof AroundPerson && "南开王芳".equals(((AroundPerson) person).name));
        }

        map.clickMarker(near);
        View card = main.findViewById(R.id.rl_person_info);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(texts(card), texts(card).startsWith("河西小明 | "));
        // the posts carry their poster's badge, not the reader's
        assertEquals(View.VISIBLE, rowWith(main, "路灯不亮").findViewById(R.id.v_icon).getVisibility());
        main.findViewById(R.id.talk).performClick();
        assertEquals(View.VISIBLE, rowWith(main, "义务植树").findViewById(R.id.v_icon).getVisibility());
        main.findViewById(R.id.task).performClick();
        rowWith(main, "菜市场周边文明劝导");
    }

    @Test
    public void nearbyCluesShowTheirDistanceAndState() {
        startApp();
        logIn("13800000002", "123456");
        AroundClueActivity around = Robolectric.buildActivity(AroundClueActivity.class,
                new Intent(App.getApplication(), AroundClueActivity.class)).setup().get();
        String near = texts(rowWith(around, "路灯不亮"));
        String far = texts(rowWith(around, "垃圾桶满溢"));
        assertTrue(near, near.contains(" | 97m | 办结 | "));
        assertTrue(far, far.contains(" | 2.6km | 受理 | "));
        assertFalse(texts(around.getWindow().getDecorView()).contains("长虹公园"));
    }
}
