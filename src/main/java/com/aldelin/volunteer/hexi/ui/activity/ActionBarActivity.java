/*
 * Base class for pages with a title bar. The first call to any of its methods inflates
 * activity_action_bar as the real window content and keeps its ActionBarHost; after that,
 * setContentView places the subclass layout inside the host's content area instead of replacing
 * the window. Each public method calls initActionBar first, so titles, buttons and content can be
 * set in any order.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;
import com.aldelin.volunteer.hexi.widget.ActionButton;

/**
 * ActionBar页面基类 中间为内容区
 */
public class ActionBarActivity extends BaseActivity {
    protected ActionBarHost mActionBarHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        initActionBar();
        // Clearing first means a second setContentView swaps the content rather than stacking
        // layouts.
        mActionBarHost.getContentView().removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, mActionBarHost.getContentView());
    }

    @Override
    public void setContentView(View view) {
        initActionBar();
        mActionBarHost.getContentView().removeAllViews();
        mActionBarHost.getContentView().addView(view);
    }

    private void initActionBar() {
        if (mActionBarHost == null) {
            // Calls the Activity version directly, because this class's own override would call
            // initActionBar again while mActionBarHost is still null.
            super.setContentView(R.layout.activity_action_bar);
            mActionBarHost = (ActionBarHost) findViewById(R.id.action_bar_host);
        }
    }

    @Override
    public void setTitle(int titleId) {
        initActionBar();
        // Updates both the Activity title and the text shown in the host's bar.
        super.setTitle(titleId);
        mActionBarHost.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        initActionBar();
        super.setTitle(title);
        mActionBarHost.setTitle(title);
    }

    /**
     * 添加右边按钮
     */
    public ActionButton addRightButton(ActionBarHost.RightButton rb) {
        initActionBar();
        return mActionBarHost.addRightButton(rb);
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        initActionBar();
        mActionBarHost.setLeftButtonListener(listener);
    }

    /**
     * 获取ActionBarHost对象，该对象用于管理该页面顶部标题栏相关的显示
     */
    public ActionBarHost getActionBarHost() {
        initActionBar();
        return mActionBarHost;
    }
}
