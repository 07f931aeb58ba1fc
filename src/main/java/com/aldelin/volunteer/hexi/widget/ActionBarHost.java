/*
 * A vertical LinearLayout that frames a screen: once its children are inflated it looks up a top
 * bar (left button, icon, text and title), a row for right-side buttons and a FrameLayout for
 * content, and exposes setters and getters for them. By default the left button finishes the
 * hosting Activity, unless a caller sets another listener. Right-side buttons are built from
 * RightButton descriptors through addRightButton, which inflates one ActionButton per descriptor
 * and binds the two so later text changes reach the view. Every view field stays null until
 * onFinishInflate runs, so the other methods only work after inflation.
 */
package com.aldelin.volunteer.hexi.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.R;

import java.util.ArrayList;
import java.util.List;

public class ActionBarHost extends LinearLayout{
    private View mLeftBtn;
    private ImageView mLeftIcon;
    private FrameLayout mContentView;
    private TextView mLeftText;
    private TextView mTitleView;
    private View topBar;
    /**
     * Created on the first addRightButton call and null until then; holds the descriptors in the
     * order they were added.
     */
    public List<RightButton> rightButtonList;
    private LinearLayout mRightView;

    public ActionBarHost(Context context) {
        this(context, null);
    }

    public ActionBarHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup depends on that id existing among the inflated children; a missing id leaves
        // the field null, and the calls below or later setters then throw NullPointerException.
        mRightView = (LinearLayout)findViewById(R.id.rl_right);
        mLeftBtn = findViewById(R.id.left_btn);
        mLeftIcon = (ImageView) findViewById(R.id.left_icon);
        mLeftText = (TextView) findViewById(R.id.left_text);
        mTitleView = (TextView) findViewById(R.id.action_bar_title);
        topBar = findViewById(R.id.top_bar);
        mContentView = (FrameLayout) findViewById(R.id.content_view);
        mLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // Only an Activity context is finished; any other context makes the default click
                // do nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * Each call records the descriptor, shows the right row and inflates a fresh ActionButton; an
     * icon is applied only when it is above 0 and text only when it is non-empty, so a descriptor
     * can show both, either or neither.
     */
    public ActionButton addRightButton(RightButton rb) {
        if (rightButtonList == null){
            rightButtonList = new ArrayList<>();
        }
        rightButtonList.add(rb);
        mRightView.setVisibility(VISIBLE);
        // With a null root the layout's own root must be an ActionButton for this cast to work,
        // and its XML layout params are dropped, which is why addView passes explicit params.
        ActionButton ab = (ActionButton) inflate(getContext(), R.layout.action_button, null);
        // Binding lets RightButton.setText update this view after it is on screen.
        rb.setActionButton(ab);
        if (rb.icon > 0) {
            ab.setImageResource(rb.icon);
            ab.setScaleType(ImageView.ScaleType.CENTER);
        }
        if (!TextUtils.isEmpty(rb.text)) {
            ab.setText(rb.text);
            ab.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.action_bar_text));
            ab.setTextSize(getResources().getDimensionPixelSize(R.dimen.w32));
        }
        ab.setOnClickListener(rb.listener);
        // Index 0 places each new button before the ones already in the row, so buttons appear in
        // reverse order of adding.
        mRightView.addView(ab, 0, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return ab;
    }

    public void setLeftIcon(int resId) {
        mLeftIcon.setImageResource(resId);
    }

    /**
     * Shows the text view on every call, even for empty text.
     */
    public void setLeftText(String text) {
        mLeftText.setVisibility(VISIBLE);
        mLeftText.setText(text);
    }

    public void setLeftButtonVisibility(int visibility) {
        mLeftBtn.setVisibility(visibility);
    }

    /**
     * Replaces the default finish-the-Activity listener set in onFinishInflate.
     */
    public void setLeftButtonListener(OnClickListener listener) {
        mLeftBtn.setOnClickListener(listener);
    }

    public View getLeftBtn() {
        return mLeftBtn;
    }

    public View getTopBar() {
        return topBar;
    }

    public FrameLayout getContentView() {
        return mContentView;
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitle(CharSequence str) {
        mTitleView.setText(str);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    /**
     * GONE, unlike INVISIBLE, also frees the bar's space in the vertical layout.
     */
    public void hideTopBar() {
        topBar.setVisibility(GONE);
    }

    public LinearLayout getRightView(){
        return mRightView;
    }

    /**
     * Descriptor for one right-side button; icon 0 means no icon and null or empty text means no
     * text, as addRightButton reads them.
     */
    public static class RightButton {
        private ActionButton actionButton;
        private int icon;
        private String text;
        private OnClickListener listener;

        public RightButton(String text, int icon, OnClickListener listener) {
            this.text = text;
            this.icon = icon;
            this.listener = listener;
        }

        /**
         * Stores the text and, once bound by addRightButton, also pushes it to the visible button.
         */
        public void setText(String text) {
            this.text = text;
            if (actionButton != null) {
                actionButton.setText(text);
            }
        }

        public void setActionButton(ActionButton actionButton) {
            this.actionButton = actionButton;
        }

        public RightButton(int icon, OnClickListener listener) {
            this.icon = icon;
            this.listener = listener;
            if (actionButton != null) {
                actionButton.setOnClickListener(listener);
            }
        }

        public RightButton(String text, OnClickListener listener) {
            this.text = text;
            this.listener = listener;
            if (actionButton != null) {
                actionButton.setOnClickListener(listener);
                actionButton.setText(text);
            }
        }
    }

}
