package com.aldelin.volunteer.hexi;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.UserResponse;
import com.aldelin.volunteer.hexi.service.GpsService;
import com.aldelin.volunteer.hexi.ui.activity.ChangePasswordActivity;
import com.aldelin.volunteer.hexi.ui.activity.LoginActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.RegisterActivity;
import com.aldelin.volunteer.hexi.ui.activity.RegisterFirstActivity;
import com.aldelin.volunteer.hexi.ui.activity.RegisterSecondActivity;
import com.aldelin.volunteer.hexi.ui.activity.ResetPasswordActivity;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account: register, reset a forgotten password, change it, log out. */
public class AccountTest extends AppTestBase {

    /** The GpsService that logging in started, created as Android would. */
    static ServiceController<GpsService> startedGps() {
        Intent intent;
        do {
            intent = Shadows.shadowOf(App.getApplication()).getNextStartedService();
        } while (intent != null && !GpsService.class.getName().equals(intent.getComponent().getClassName()));
        assertTrue("logging in starts GpsService", intent != null);
        return Robolectric.buildService(GpsService.class, intent).create();
    }

    /** Whether the server still takes this session: the app asks for the user with it. */
    static boolean serverTakes(User user, String sid) {
        user.setSid(sid);
        final String[] code = {null};
        API.getUserById(null, user.getId(), new SimpleResponseListener<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                code[0] = response.isSuccess() ? "" : response.getErrorCode();
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code[0] != null;
            }
        });
        user.setSid(null);
        return !"IOE100-01".equals(code[0]);
    }

    /** The server ends the session (the logout call goes out on its own). */
    static void assertSessionEnded(final User user, final String sid) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !serverTakes(user, sid);
            }
        });
    }

    /** The Mine tab's row opens the login screen for a user who is not logged in. */
    private static LoginActivity loginScreen(MainActivity main) {
        main.findViewById(R.id.tab_personal).performClick();
        settle(100);
        main.findViewById(R.id.user_layout).performClick();
        return next(main, LoginActivity.class);
    }

    @Test
    public void registerThenLogInWithTheNewAccount() {
        MainActivity main = startApp();
        LoginActivity login = loginScreen(main);
        login.findViewById(R.id.registe_btn).performClick();
        RegisterFirstActivity first = next(login, RegisterFirstActivity.class);
        String mobile = newMobile();
        type(first, R.id.registe_name, "注册测试");
        type(first, R.id.id_num, idCard(11));
        type(first, R.id.registe_number, mobile);
        type(first, R.id.registe_password, "abc12345");
        pick(first.findViewById(R.id.user_edu), "硕士");
        pick(first.findViewById(R.id.user_political_status), "共青团员");
        first.findViewById(R.id.next).performClick();
        final RegisterSecondActivity second = next(first, RegisterSecondActivity.class);
        pick(second.findViewById(R.id.user_work_industry), "卫生");
        pick(second.findViewById(R.id.user_industry_organization), "河西区卫健系统志愿服务队");
        pick(second.findViewById(R.id.area_layout), "越秀路街道");
        pick(second.findViewById(R.id.street_layout), "越秀路社区");
        second.findViewById(R.id.full).performClick();
        type(second, R.id.user_specialty, "急救");
        second.findViewById(R.id.registe).performClick();
        waitForFinish(second);
        assertEquals(App.getApplication().getString(R.string.registe_success), ShadowToast.getTextOfLatestToast());

        User user = logIn(mobile, "abc12345");
        assertEquals("注册测试", user.getName());
        assertEquals("硕士", user.getEduBackground());
        assertEquals("越秀路社区", user.getCommunityOrgName());
        assertEquals(1, user.getWorkType());
    }

    @Test
    public void forgottenPasswordThenLogInWithTheNewOne() {
        String mobile = newMobile();
        String card = idCard(12);
        MainActivity main = startApp();
        register(mobile, "忘记密码", card, "old12345");
        LoginActivity login = loginScreen(main);
        login.findViewById(R.id.login_reset_password).performClick();
        ChangePasswordActivity reset = next(login, ChangePasswordActivity.class);
        submitPassword(reset, "忘记密码", card, mobile, "new12345");
        assertEquals("忘记密码", logIn(mobile, "new12345").getName());
    }

    /** The SMS reset screen (started by its Intent) sends the mobile DES-encrypted; the code reaches it. */
    @Test
    public void smsResetSendsACodeToTheEncryptedMobileAndLogsIn() {
        final String mobile = newMobile();
        register(mobile, "短信重置", idCard(13), "old12345");
        final ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.phone_number, mobile);
        reset.findViewById(R.id.count_down_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastCode(mobile) != null;
            }
        });
        type(reset, R.id.msm_authcode, server.lastCode(mobile));
        type(reset, R.id.password1, "sms12345");
        type(reset, R.id.password2, "sms12345");
        reset.findViewById(R.id.commit).performClick();
        waitForFinish(reset);
        User user = App.getApplication().getUser_2();
        assertTrue(user.isLogin());
        assertEquals(mobile, user.getMobile());

        // the legacy register screen asks a code for a new mobile the same way
        final String fresh = newMobile();
        RegisterActivity legacy = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(legacy, R.id.registe_number, fresh);
        legacy.findViewById(R.id.count_down_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastCode(fresh) != null;
            }
        });
    }

    @Test
    public void changePasswordWhileLoggedInEndsTheSession() {
        String mobile = newMobile();
        String card = idCard(14);
        MainActivity main = startApp();
        register(mobile, "改密码", card, "old12345");
        User user = logIn(mobile, "old12345");
        ServiceController<GpsService> gps = startedGps();
        String sid = user.getSid();
        main.findViewById(R.id.tab_personal).performClick();
        settle(100);
        main.findViewById(R.id.update_password).performClick();
        ChangePasswordActivity change = next(main, ChangePasswordActivity.class);
        submitPassword(change, "改密码", card, mobile, "chg12345");
        assertFalse(user.isLogin());
        assertEquals(GpsService.class.getName(),
                Shadows.shadowOf(App.getApplication()).getNextStoppedService().getComponent().getClassName());
        gps.destroy();
        assertSessionEnded(user, sid);
        assertEquals("改密码", logIn(mobile, "chg12345").getName());
    }

    @Test
    public void logOutEndsTheSessionRemovesThePushAliasAndStopsGps() {
        String mobile = newMobile();
        MainActivity main = startApp();
        register(mobile, "退出登录", idCard(15), "123456");
        User user = logIn(mobile, "123456");
        ServiceController<GpsService> gps = startedGps();
        String sid = user.getSid();
        PushAgent push = PushAgent.getInstance(App.getApplication());
        assertEquals(user.getId(), push.getAlias("ALDELIN_HEXIAPP"));
        main.findViewById(R.id.tab_personal).performClick();
        settle(100);
        main.findViewById(R.id.exit).performClick();

        assertFalse(user.isLogin());
        assertNull(push.getAlias("ALDELIN_HEXIAPP"));
        assertFalse(push.isEnabled());
        ComponentName stopped = Shadows.shadowOf(App.getApplication()).getNextStoppedService().getComponent();
        assertEquals(GpsService.class.getName(), stopped.getClassName());
        gps.destroy();
        assertEquals(App.getApplication().getString(R.string.not_login),
                ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertSessionEnded(user, sid);
    }

    /** Fills the password screen (name, card, mobile, the new password twice), commits, and waits for it to close. */
    private static void submitPassword(final ChangePasswordActivity screen, String name, String card, String mobile, String password) {
        type(screen, R.id.name, name);
        type(screen, R.id.id_num, card);
        type(screen, R.id.phone_number, mobile);
        type(screen, R.id.password1, password);
        type(screen, R.id.password2, password);
        screen.findViewById(R.id.commit).performClick();
        waitForFinish(screen);
    }
}
