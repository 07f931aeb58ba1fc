/*
 * Factory methods that each hide the soft keyboard, inflate a layout into a SelectorPopupWindow,
 * bind one caller listener to that layout's buttons and show the window. Most sit at the bottom of
 * the window on a half-transparent black background. The two "around" variants instead drop down
 * below an anchor, or open to its left, each with its own animation. Each returns the shown window
 * so the caller can dismiss it. The shared listener must tell the buttons apart by view id.
 */
package com.aldelin.volunteer.hexi.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.aldelin.volunteer.hexi.R;

public class PopWindowSelectorUtils {

    /**
     * 显示选择图片
     */
    public static SelectorPopupWindow popPicSelector(Activity context, View view,
                                                     View.OnClickListener itemsOnClick) {
        hideSoftKeyPad(context, view);
        // 0x80000000 is ARGB black at alpha 0x80, about half opacity. bindClickEvent skips ids
        // that the layout lacks, so a missing button is not an error.
        SelectorPopupWindow instance = new SelectorPopupWindow(context, R.layout.selector_pic_dialog)
                .setBgColor2(0x80000000)
                .bindClickEvent(R.id.btn_take_photo, itemsOnClick)
                .bindClickEvent(R.id.btn_pick_photo, itemsOnClick);
        // 显示窗口
        instance.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
        return instance;
    }

    /**
     * 显示评论操作选择
     */
    public static SelectorPopupWindow popCommentSelector(Activity context, View view,
                                                         View.OnClickListener itemsOnClick) {
        hideSoftKeyPad(context, view);
        // Same pattern, with the reply and delete buttons both routed to one listener.
        SelectorPopupWindow instance = new SelectorPopupWindow(context,
                R.layout.selector_comment_dialog)
                .setBgColor2(0x80000000)
                .bindClickEvent(R.id.btn_reply_comment, itemsOnClick)
                .bindClickEvent(R.id.btn_delete_comment, itemsOnClick);

        // 显示窗口
        instance.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
        return instance;
    }

    /**
     * 显示选择拨打电话
     */
    public static SelectorPopupWindow popCallPhoneSelector(Activity context, View view,
                                                           View.OnClickListener itemsOnClick) {
        hideSoftKeyPad(context, view);
        SelectorPopupWindow instance = new SelectorPopupWindow(context,
                R.layout.selector_callphone_dialog)
                .setBgColor2(0x80000000)
                .bindClickEvent(R.id.btn_callphone, itemsOnClick);
        // 显示窗口
        instance.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
        return instance;
    }

    /**
     * 显示选择分享方式
     */
    public static SelectorPopupWindow popWeixinShareSelector(Activity context, View view,
                                                             View.OnClickListener itemsOnClick) {
        hideSoftKeyPad(context, view);
        // Four share targets go to the single listener, which must switch on the clicked id.
        SelectorPopupWindow instance = new SelectorPopupWindow(context,
                R.layout.selector_weixinshare_dialog)
                .setBgColor2(0x80000000)
                .bindClickEvent(R.id.share_scene, itemsOnClick)
                .bindClickEvent(R.id.share_friends, itemsOnClick)
                .bindClickEvent(R.id.qq_scene, itemsOnClick)
                .bindClickEvent(R.id.qq_zone, itemsOnClick);
        // 显示窗口
        instance.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
        return instance;
    }

    public static SelectorPopupWindow popSaveDrawableSelector(Activity context, View view,
                                                              View.OnClickListener itemsOnClick) {
        hideSoftKeyPad(context, view);
        SelectorPopupWindow instance = new SelectorPopupWindow(context,
                R.layout.selector_savephoto_dialog)
                .setBgColor2(0x80000000)
                .bindClickEvent(
                        R.id.btn_save,
                        itemsOnClick);
        // 显示窗口
        instance.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
        return instance;
    }

    /**
     * 周边页面显示进度PopWindow
     */
    public static SelectorPopupWindow popAroundProgressSelector(Activity context, View view,
                                                                View.OnClickListener itemsOnClick) {
        hideSoftKeyPad(context, view);
        // No background call here, so the constructor's transparent background stays.
        SelectorPopupWindow instance = new SelectorPopupWindow(context,
                R.layout.dialog_around_progress)
                .bindClickEvent(
                        R.id.tv_all,
                        itemsOnClick)
                .bindClickEvent(
                        R.id.tv_increased,
                        itemsOnClick)
                .bindClickEvent(
                        R.id.tv_accept,
                        itemsOnClick)
                .bindClickEvent(
                        R.id.tv_manage,
                        itemsOnClick)
                .bindClickEvent(
                        R.id.tv_lawsuit,
                        itemsOnClick);
        // Replaces the constructor's bottom animation and must be set before the window is shown.
        instance.setAnimationStyle(R.style.AnimTop);
        // 显示窗口
        instance.showAsDropDown(view);
        return instance;
    }

    /**
     * 周边页面在控件左侧显示帮助PopWindow
     */
    public static SelectorPopupWindow popAroundHelpSelector(Activity context, View v,
                                                            View.OnClickListener itemsOnClick) {
        hideSoftKeyPad(context, v);
        SelectorPopupWindow instance = new SelectorPopupWindow(context,
                R.layout.dialog_around_help)
                .bindClickEvent(R.id.tv_help, itemsOnClick);
        // Overrides the constructor's MATCH_PARENT width so the popup can sit beside the anchor.
        instance.setWidth(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        instance.setAnimationStyle(R.style.AnimLeft);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // 显示窗口
        instance.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - instance.getContentView().getMeasuredWidth(), location[1]);
        return instance;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyPad(Context context, View v) {
        try {
            // Skips views that have no window token yet. HIDE_NOT_ALWAYS leaves a keyboard that
            // was shown with SHOW_FORCED. Any throwable is swallowed, so showing the popup always
            // goes ahead.
            if (v != null && v.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Throwable e) {
        }
    }
}
