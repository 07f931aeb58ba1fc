package com.aldelin.volunteer.hexi.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.UMAgent;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Fragment基类
 * 持有当前用户，统计页面
 */
public class BaseFragment extends Fragment {
    protected User user = App.getApplication().getUser_2();

    /**
     * True when this base registered the fragment, for those with @Subscribe methods that do not
     * register themselves; the others register in their own onCreate.
     */
    private boolean registeredHere;

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this) && hasSubscriber()) {
            EventBus.getDefault().register(this);
            registeredHere = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UMAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        UMAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        if (registeredHere) {
            EventBus.getDefault().unregister(this);
            registeredHere = false;
        }
        super.onDestroy();
    }

    private boolean hasSubscriber() {
        for (Class<?> c = getClass(); c != BaseFragment.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The host is gone or closing; safe off the main thread.
     */
    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || !isAdded();
    }

    public void toastIfResumed(int resId) {
        if (isResumed() && getActivity() != null) {
            ToastUtil.toast(getActivity(), resId);
        }
    }

    public void toastIfResumed(String msg) {
        if (isResumed() && getActivity() != null) {
            ToastUtil.toast(getActivity(), msg);
        }
    }

    /**
     * Detaches a cached view from its old parent before it is returned again from onCreateView.
     */
    protected void removeSelf(View v) {
        if (v != null && v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
