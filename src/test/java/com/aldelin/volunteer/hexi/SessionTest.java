package com.aldelin.volunteer.hexi;

import android.widget.EditText;

import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.ui.activity.HisFeedBackListActivity;
import com.aldelin.volunteer.hexi.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Logging in (a wrong password is refused with the server's message), and a session that the server
 * has ended: the user is logged out and the screen closes.
 */
public class SessionTest extends AppTestBase {

    @Test
    public void aWrongPasswordIsRefusedAndAnEndedSessionLogsOut() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_password)).setText("654321");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(login.isFinishing());
        assertFalse(App.getApplication().getUser_2().isLogin());

        final User user = logIn("13800000002", "123456");

        final boolean[] ended = {false};
        API.loginOut(null, new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                ended[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ended[0];
            }
        });
        assertTrue(user.isLogin());

        final HisFeedBackListActivity screen = Robolectric.buildActivity(HisFeedBackListActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        waitForFinish(screen);
        assertFalse(user.isLogin());
    }
}
