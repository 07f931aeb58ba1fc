/*
 * Folds a text view to a set number of lines and lets a separate toggle view switch between the
 * folded and full heights. Each text change sets a pending flag and posts a measurement run. After
 * layout, that run reads line bounds to get both heights, applies the folded one and shows or
 * hides the toggle. A click on the toggle reuses the stored heights to flip between them. The
 * setMaxHeight override records the last height applied, which tells the click which state is
 * current.
 */
package com.aldelin.volunteer.hexi.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 默认显示6行，自动折叠超出部分内容，提供点击事件设计切换按钮
 */
public class CollapsibleTextView extends TextView implements TextWatcher, View.OnClickListener {

    private static final int DEFAULT_MAX_LINE_COUNT = 6;
    private TextView mToggleView;
    private String   mOpenText;
    private String   mCLoseText;
    /**
     * Stays true until a measurement completes, so a size change can retry one that found no lines
     * or no toggle view yet.
     */
    private boolean  mTextChange;

    private int mCollapsingLineCount = DEFAULT_MAX_LINE_COUNT;
    private int mCollapsingHeight;
    private int mMaxHeight;
    /**
     * Last height passed to setMaxHeight; comparing it with the full height tells whether the view
     * is currently expanded.
     */
    private int mMaximum = Integer.MAX_VALUE;

    private InnerRunnable mInnerRunnable = new InnerRunnable();
    private Rect          mRect          = new Rect();

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Retries only while a text change is still unmeasured, so plain resizes keep the user's
        // folded or expanded choice.
        if (w > 0 && h > 0 && mTextChange) {
            post(mInnerRunnable);
        }
    }

    public void setToggleView(TextView toggleView, String openText, String closeText) {
        this.mToggleView = toggleView;
        this.mOpenText = openText;
        this.mCLoseText = closeText;
        mToggleView.setOnClickListener(this);
    }

    public void setCollapsingLineCount(int collapsingLineCount) {
        // Zero or negative counts fall back to the default of six lines.
        this.mCollapsingLineCount = collapsingLineCount <= 0 ?
                DEFAULT_MAX_LINE_COUNT : collapsingLineCount;
    }

    private void updateMaxLine(boolean init) {
        int lineCount = getLineCount();
        // Without a toggle view or laid-out lines this returns before clearing the pending flag,
        // so setToggleView must come before the text for folding to work.
        if (mToggleView == null || lineCount == 0) {
            return;
        }
        if (init) {
            getLineBounds(lineCount - 1, mRect);
            mMaxHeight = mRect.top + mRect.bottom;
            if (lineCount > mCollapsingLineCount) {
                // The folded height is the top of the first hidden line plus bottom padding. With
                // six lines and ten lines of text, index 6 is the seventh line, so exactly six
                // stay visible.
                getLineBounds(mCollapsingLineCount, mRect);
                mCollapsingHeight = mRect.top + getPaddingBottom();
            } else {
                // Zero marks text that already fits, which hides the toggle and applies the full
                // height.
                mCollapsingHeight = 0;
            }
        }
        if (mCollapsingHeight == 0) {
            setMaxHeight(mMaxHeight);
            mToggleView.setVisibility(View.GONE);
        } else {
            mToggleView.setVisibility(View.VISIBLE);
            // New text always starts folded; on a click, being at full height means fold,
            // otherwise expand.
            if (init || mMaximum == mMaxHeight) {
                setMaxHeight(mCollapsingHeight);
                mToggleView.setText(mOpenText);
            } else {
                setMaxHeight(mMaxHeight);
                mToggleView.setText(mCLoseText);
            }
        }
        mTextChange = false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        mTextChange = true;
        // Posting defers measuring until the new text has been laid out and line bounds exist.
        post(mInnerRunnable);
    }

    @Override
    public void onClick(View view) {
        updateMaxLine(false);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        mMaximum = maxHeight;
    }

    class InnerRunnable implements Runnable {
        @Override
        public void run() {
            updateMaxLine(true);
        }
    }
}
