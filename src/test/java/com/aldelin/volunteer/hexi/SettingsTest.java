package com.aldelin.volunteer.hexi;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.ui.activity.AboutUsActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.SetUrlActivity;
import com.aldelin.volunteer.hexi.ui.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings: the push switch and the server address; about us. */
public class SettingsTest extends AppTestBase {

    @Test
    public void pushSwitchFollowsTheServerAndTheServerAddressIsSaved() {
        MainActivity main = startApp();
        String mobile = newMobile();
        register(mobile, "推送开关", idCard(31), "set12345");
        logIn(mobile, "set12345");

        // a new account receives messages: the switch is on; the user turns it off
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final CheckBox push = (CheckBox) settings.findViewById(R.id.push_switch);
        assertTrue(push.isChecked());
        push.performClick();
        waitForToast(App.getApplication().getString(R.string.update_data_success));
        assertFalse(push.isChecked());

        main.findViewById(R.id.tab_personal).performClick();
        settle(100);
        main.findViewById(R.id.exit).performClick();
        User user = logIn(mobile, "set12345");
        assertEquals(1, user.getMessageSwit());
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) settings.findViewById(R.id.push_switch)).isChecked());

        // the server address: shown, changed, and set back to the stand-in's
        try {
            SetUrlActivity url = Robolectric.buildActivity(SetUrlActivity.class).setup().get();
            EditText address = (EditText) url.findViewById(R.id.server_url);
            assertEquals(server.baseUrl(), address.getText().toString());
            address.setText("http://localhost:1");
            ((EditText) url.findViewById(R.id.server_url_center)).setText("http://localhost:2");
            ((View) find(url.getWindow().getDecorView(), TextView.class,
                    App.getApplication().getString(R.string.save)).getParent()).performClick();
            assertTrue(url.isFinishing());
            assertEquals("http://localhost:1", API.getSPUrl());
            assertEquals("http://localhost:2", API.getSPUrlCenter());
            // the next request goes to the new address, where no server answers
            Robolectric.buildActivity(AboutUsActivity.class).setup();
            waitForToast("网络错误，请稍后重试!");
        } finally {
            API.setUrl(server.baseUrl(), server.baseUrl());
        }
    }

    @Test
    public void aboutUsShowsTheServersText() {
        MainActivity main = startApp();
        main.findViewById(R.id.tab_personal).performClick();
        settle(100);
        main.findViewById(R.id.about_us).performClick();
        AboutUsActivity about = next(main, AboutUsActivity.class);
        final ShadowWebView web = Shadows.shadowOf((WebView) find(about.getWindow().getDecorView(), WebView.class, null));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return web.getLastLoadDataWithBaseURL() != null;
            }
        });
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("河西志愿是河西区志愿者的服务平台"));
    }
}
