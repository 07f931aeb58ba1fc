/*
 * Base fragment that wraps each subclass layout in a shared action-bar screen: onCreateView
 * inflates the common frame, finds the host and left button, then inflates the layout from
 * getContentViewId into the host's content area. The title, button and listener helpers forward to
 * the host and do nothing before onCreateView has set it; addRightButton then returns null.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rey.material.widget.LinearLayout;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;
import com.aldelin.volunteer.hexi.widget.ActionButton;

public abstract class ActionBarFragment extends BaseFragment {

    protected ActionBarHost mActionBarHost;
    protected LinearLayout leftBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_action_bar, container, false);
        mActionBarHost = (ActionBarHost) view.findViewById(R.id.action_bar_host);
        leftBtn = (LinearLayout) view.findViewById(R.id.left_btn);
        // Attaches the subclass layout directly to the host's content view, so the returned root
        // already contains it.
        inflater.inflate(getContentViewId(), mActionBarHost.getContentView());
        return view;
    }

    /**
     * Layout resource placed inside the action bar's content area; read once per onCreateView.
     */
    protected abstract int getContentViewId();


    public void setTitle(int titleId){
        if (mActionBarHost != null) {
            mActionBarHost.setTitle(titleId);
        }
    }

    public void setTitle(CharSequence title){
        if (mActionBarHost != null) {
            mActionBarHost.setTitle(title);
        }
    }

    public void setLeftGone(){
        if (mActionBarHost != null) {
            // INVISIBLE hides the left button but keeps its space in the bar.
            leftBtn.setVisibility(View.INVISIBLE);
        }
    }

    public ActionButton addRightButton(ActionBarHost.RightButton rb){
        if (mActionBarHost != null) {
            return mActionBarHost.addRightButton(rb);
        }
        return null;
    }

    public void setLeftButtonListener(View.OnClickListener listener){
        if (mActionBarHost != null) {
            mActionBarHost.setLeftButtonListener(listener);
        }
    }

    public ActionBarHost getActionBarHost(){
        return mActionBarHost;
    }

}
