package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.UMAgent;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.eventbus.EventSessionExpired;
import com.aldelin.volunteer.hexi.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 页面基类
 * 持有当前用户，注册EventBus，统计页面，处理需要登录的页面
 */
public class BaseActivity extends FragmentActivity {
    /**
     * 当前用户，与App中的为同一对象；subclasses read it before their own setContentView.
     */
    protected User user = App.getApplication().getUser_2();

    private boolean resumed;
    private boolean needSession;
    private boolean multiFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here for every screen: the subclasses with @Subscribe methods never register
        // themselves, and this class has its own handler so registering never fails.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // A screen that needs a session closes once the user has logged out elsewhere.
        if (needSession && !user.isLogin()) {
            finish();
        }
        if (!multiFragment) {
            UMAgent.onPageStart(getClass().getSimpleName());
        }
        UMAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        resumed = false;
        if (!multiFragment) {
            UMAgent.onPageEnd(getClass().getSimpleName());
        }
        UMAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public User getUser_2() {
        return user;
    }

    /**
     * 启用session: the screen needs a logged-in user; without one the login screen is opened and
     * this screen closes. It touches no views, so it may run before setContentView.
     */
    protected void needSession() {
        needSession = true;
        if (!user.checkLogin(this)) {
            finish();
        }
    }

    /**
     * The screen hosts fragment pages, which report the pages themselves.
     */
    protected void multiFragment() {
        multiFragment = true;
    }

    public void toastIfResumed(int resId) {
        if (resumed) {
            ToastUtil.toast(this, resId);
        }
    }

    public void toastIfResumed(String msg) {
        if (resumed) {
            ToastUtil.toast(this, msg);
        }
    }

    /**
     * session已过期: posted from the request thread after the user was logged out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventSessionExpired event) {
        if (needSession && !isFinishing()) {
            toastIfResumed(R.string.errcode_session_expired);
            finish();
        }
    }
}
