/*
 * PopupWindow built from a given layout for bottom-sheet choices: full width, content height,
 * focusable, with a transparent background and the bottom animation by default. Two optional ids
 * get built-in handling: btn_cancel dismisses, and a release above the pop_layout view dismisses.
 * Other buttons are wired through the chainable bindClickEvent, and the background setters chain
 * too.
 */
package com.aldelin.volunteer.hexi.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.aldelin.volunteer.hexi.R;

public class SelectorPopupWindow extends PopupWindow {
    private Activity context;
    private View mMenuView;

    public SelectorPopupWindow(Activity context, int layoutRsId) {

        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(layoutRsId, null);
        // measure(0, 0) measures unbounded in both directions, so getMeasuredWidth is available
        // before showing; popAroundHelpSelector relies on that width.
        mMenuView.measure(0, 0);

        // Optional: layouts without btn_cancel get no cancel handler.
        Button btnCancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // Y is relative to mMenuView. Example: with pop_layout's top at 300, a release at
            // y=120 dismisses and one at y=400 does not. Always returning true consumes every
            // touch that reaches the root. Without pop_layout, nothing is dismissed here.
            public boolean onTouch(View v, MotionEvent event) {
                View v1 = mMenuView.findViewById(R.id.pop_layout);
                if (v1 != null) {
                    int height = v1.getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                }

                return true;
            }
        });
    }

    /**
     * Takes a colour resource id, not a colour value; 0 leaves the current background unchanged.
     */
    public SelectorPopupWindow setBgColor(int colorRsId) {
        if (colorRsId != 0) {
            // 用颜色资源实例化一个ColorDrawable
            ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
                    colorRsId));
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);
        }
        return this;
    }

    /**
     * Takes a raw ARGB value; 0 gives a fully transparent background.
     */
    public SelectorPopupWindow setBgColor2(int color) {
        // 用颜色值实例化一个ColorDrawable
        ColorDrawable dw = new ColorDrawable(color);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        return this;
    }

    /**
     * A null listener or an id absent from the layout is ignored without error.
     */
    public SelectorPopupWindow bindClickEvent(int btnRsId,
                                              View.OnClickListener itemsOnClick) {
        if (mMenuView != null && itemsOnClick != null) {
            View v = mMenuView.findViewById(btnRsId);
            if (v != null) {
                v.setOnClickListener(itemsOnClick);
            }
        }
        return this;
    }

    public View getRootView() {
        return mMenuView;
    }

}
