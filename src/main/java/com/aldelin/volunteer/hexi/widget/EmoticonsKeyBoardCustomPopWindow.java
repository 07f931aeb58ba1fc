/*
 * A bottom popup holding an emoticon keyboard whose page view, page indicator and toolbar are
 * wired to one another; picked items are written into a target edit text. The constructor inflates
 * the layout, sizes the window to the screen width and a fixed keyboard height, and calls
 * updateView to find the child views and register listeners. The caller then supplies keyboard
 * data with setBuilder and the target field with setEditText. showPopupWindow toggles the popup
 * and swaps it with the soft keyboard. The face button hides the popup and brings the soft
 * keyboard back.
 */
package com.aldelin.volunteer.hexi.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.utils.Utils;
import com.keyboard.view.EmoticonsEditText;
import com.keyboard.view.EmoticonsIndicatorView;
import com.keyboard.view.EmoticonsPageView;
import com.keyboard.view.EmoticonsToolBarView;
import com.keyboard.view.I.IView;
import com.aldelin.volunteer.hexi.R;

public class EmoticonsKeyBoardCustomPopWindow extends PopupWindow implements View.OnClickListener {

    private Context               mContext;
    private EmoticonsPageView     mEmoticonsPageView;
    private EmoticonsIndicatorView mEmoticonsIndicatorView;
    private EmoticonsToolBarView  mEmoticonsToolBarView;
    private EditText                  mEditText;
    private ImageView                 btn_face;

    public EmoticonsKeyBoardCustomPopWindow(Context context) {
        super(context, null);
        mContext = context;
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mConentView = mLayoutInflater.inflate(R.layout.layout_custom_keyboard, null);
        this.setContentView(mConentView);
        this.setWidth(context.getResources().getDisplayMetrics().widthPixels);
        this.setHeight(context.getResources().getDimensionPixelSize(R.dimen.keyboard_height));
        this.setAnimationStyle(R.style.PopupAnimation);
        this.update();
        this.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00);
        this.setBackgroundDrawable(dw);
        updateView(mConentView);
    }

    public void updateView(View view) {
        mEmoticonsPageView = (EmoticonsPageView) view.findViewById(R.id.view_epv);
        mEmoticonsIndicatorView = (EmoticonsIndicatorView) view.findViewById(R.id.view_eiv);
        mEmoticonsToolBarView = (EmoticonsToolBarView) view.findViewById(R.id.view_etv);
        btn_face = (ImageView) view.findViewById(R.id.btn_face);
        btn_face.setOnClickListener(this);

        // Forwards page setup, page count changes and page moves from the page view to the
        // indicator.
        mEmoticonsPageView.setOnIndicatorListener(new EmoticonsPageView.OnEmoticonsPageViewListener() {

            @Override
            public void emoticonsPageViewInitFinish(int count) {
                mEmoticonsIndicatorView.init(count);
            }

            @Override
            public void emoticonsPageViewCountChanged(int count) {
                mEmoticonsIndicatorView.setIndicatorCount(count);
            }

            @Override
            public void playTo(int position) {
                mEmoticonsIndicatorView.playTo(position);
            }

            @Override
            public void playBy(int oldPosition, int newPosition) {
                mEmoticonsIndicatorView.playBy(oldPosition, newPosition);
            }

        });
        mEmoticonsPageView.setIViewListener(new IView() {
            @Override
            public void onItemClick(EmoticonBean bean) {
                // Picks are dropped while no edit text is set; otherwise the field is made
                // focusable and focused so the edit lands in it.
                if (mEditText != null) {
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.requestFocus();
                    // Event type 1 acts as backspace by sending a delete key press to the field;
                    // type 2 changes nothing; any other type inserts the bean's content.
                    if (bean.getEventType() == 1L) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    } else if (bean.getEventType() == 2L) {
                    } else {
                        int index = mEditText.getSelectionStart();
                        Editable editable = mEditText.getEditableText();
                        // A negative selection start means there is no cursor, so the content is
                        // appended; otherwise it is inserted at the cursor.
                        if (index < 0) {
                            editable.append(bean.getContent());
                        } else {
                            editable.insert(index, bean.getContent());
                        }
                    }
                }
            }

            @Override
            public void onItemDisplay(EmoticonBean bean) {

            }

            @Override
            public void onPageChangeTo(int position) {
                // Page view and toolbar keep each other in step: a page change selects the
                // matching toolbar button, and a toolbar click selects the page.
                mEmoticonsToolBarView.setToolBtnSelect(position);
            }
        });
        mEmoticonsToolBarView.setOnToolBarItemClickListener(new EmoticonsToolBarView.OnToolBarItemClickListener() {

            @Override
            public void onToolBarItemClick(int position) {
                mEmoticonsPageView.setPageSelect(position);
            }
        });
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    public void setBuilder(EmoticonsKeyboardBuilder builder) {
        // Both views receive the same builder, and each is skipped if its layout lookup found
        // nothing.
        if (mEmoticonsPageView != null) {
            mEmoticonsPageView.setBuilder(builder);
        }
        if (mEmoticonsToolBarView != null) {
            mEmoticonsToolBarView.setBuilder(builder);
        }
    }

    /**
     * Accepts only an EmoticonsEditText but keeps it as a plain EditText for the insert and delete
     * handling.
     */
    public void setEditText(EmoticonsEditText edittext) {
        mEditText = edittext;
    }

    public void showPopupWindow(View root) {
        // Calling this while the popup is shown dismisses it, so the method works as a toggle.
        if (isShowing()) {
            this.dismiss();
        } else {
            // The soft keyboard is closed first so the popup takes its place at the bottom.
            Utils.closeSoftKeyboard(mContext);
            if (root == null) {
                // With no root given, the context must be an Activity, since it is cast to find
                // the root view.
                showAtLocation(Utils.getRootView((Activity) mContext), Gravity.BOTTOM, 0, 0);
            } else {
                showAtLocation(root, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_face) {
            // Hides the emoticons and returns input to the soft keyboard for the stored edit text.
            dismiss();
            Utils.openSoftKeyboard(mEditText);
        }
    }
}
