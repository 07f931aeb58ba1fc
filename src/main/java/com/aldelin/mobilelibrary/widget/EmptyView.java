/*
 * Shows one of four states in a single frame by toggling three child views inflated from
 * loading_view: a spinner with an optional caption, an empty-data message with an optional top
 * image, a network-error prompt, or a retry prompt. Each setter first asks useOfListView whether a
 * ListView has adopted this view as its empty view. If so, it leaves overall visibility to that
 * list; otherwise it makes itself visible. The tappable prompts call the listener stored by
 * setOnRefreshClick, which LazyLoadListAdapter uses to request data again.
 */
package com.aldelin.mobilelibrary.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.R;

/**
 * 用于ListView 无数据时的显示。如果使用在ListView中，则作为ListView无数据显示
 * <p/>
 * 1,如果需要作为网络请求的显示，则需要把该模板放在页面最外层，然后隐藏掉ListView，在需要显示ListView的时候，再
 * 调用EmptyView.hide()；隐藏掉该模板，显示ListView
 */
public class EmptyView extends FrameLayout {

    /**
     * Called when the net-error or retry prompt is tapped; when null, taps on those prompts do
     * nothing.
     */
    private OnClickListener onRefreshClick;

    private TextView mEmptTextView;

    private View mProgressBar;

    private TextView mProgressBarTextView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout to the frame and returns the frame
        // itself, so the lookups below search this view's own tree.
        View v = View.inflate(getContext(), R.layout.loading_view, this);
        mEmptTextView = (TextView) v.findViewById(R.id.tv_tip);
        mProgressBar = v.findViewById(R.id.progress);
        mProgressBarTextView = (TextView) v.findViewById(R.id.progress_tip);
    }

    /**
     * 作为ListView加载数据显示
     */
    public void setLoadingStatus() {
        // When a ListView owns this view as its empty view, the list shows or hides it from its
        // own item count, so visibility is forced here only in the other case; the same check
        // opens every state setter.
        if (!useOfListView())
            setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBarTextView.setVisibility(View.GONE);
        mEmptTextView.setVisibility(View.GONE);
    }

    public void setLoadingStatus(int resId) {
        setLoadingStatus(getResources().getString(resId));
    }

    public void setLoadingStatus(String text) {
        if (!useOfListView())
            setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBarTextView.setVisibility(View.VISIBLE);
        mProgressBarTextView.setText(text);
        mEmptTextView.setVisibility(View.GONE);
    }

    /**
     * 设置空数据
     *
     * @param textRestId 文字
     * @param textResDra 图片
     */
    public void setEmptyStatus(int textRestId, int textResDra) {
        if (!useOfListView())
            setVisibility(View.VISIBLE);
        setEmptyStatus(textRestId);
        // setEmptyStatus(int) has already set the text and cleared the click handler, so this only
        // adds the image above the text. setBounds is needed because setCompoundDrawables draws
        // with the bounds as given.
        Drawable topDraw = getResources().getDrawable(textResDra);
        if (topDraw != null)
            topDraw.setBounds(0, 0, topDraw.getIntrinsicWidth(), topDraw.getIntrinsicHeight());
        mEmptTextView.setCompoundDrawables(null, topDraw, null, null);
    }

    public void hide() {
        // INVISIBLE keeps the frame's layout space, unlike GONE.
        setVisibility(View.INVISIBLE);
    }

    /**
     * 作为ListView无数据显示
     */
    public void setEmptyStatus(int resId) {
        if (!useOfListView())
            setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mProgressBarTextView.setVisibility(View.GONE);
        mEmptTextView.setVisibility(View.VISIBLE);
        mEmptTextView.setText(resId);
        // Clearing the listener stops a handler left by a net-error or retry state from firing on
        // a plain empty message.
        mEmptTextView.setOnClickListener(null);
    }

    public void setEmptyStatus(String text) {
        if (!useOfListView())
            setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mProgressBarTextView.setVisibility(View.GONE);
        mEmptTextView.setVisibility(View.VISIBLE);
        mEmptTextView.setText(text);
        mEmptTextView.setOnClickListener(null);
    }

    /**
     * 设置网络错误显示状态
     */
    public void setNetErrorStatus() {
        if (!useOfListView())
            setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mProgressBarTextView.setVisibility(View.GONE);
        mEmptTextView.setVisibility(View.VISIBLE);
        // Tag 0 sends the click below to the refresh branch; a non-null, non-zero tag set
        // elsewhere opens system settings instead.
        mEmptTextView.setTag(0);
        Spannable wordSpan = new SpannableString("网络不给力,点击刷新试试");
        // Colours characters 8 and 9 of the twelve-character message, the refresh word, in the
        // accent colour 0xFFF5A623.
        wordSpan.setSpan(new ForegroundColorSpan(0xFFF5A623), 8, 10,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEmptTextView.setText(wordSpan);
        mEmptTextView.setClickable(true);
        mEmptTextView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Integer visibility = (Integer) v.getTag();
                if (visibility != null && visibility != 0) {
                    // When SDK_INT is above 10 this opens general settings; older releases open
                    // wireless settings directly.
                    if (Build.VERSION.SDK_INT > 10)
                        getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
                    else
                        getContext().startActivity(new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS));
                } else {
                    if (onRefreshClick != null) {
                        // 点击再次刷新的时候，先设置成加载中的状态
                        setLoadingStatus();
                        onRefreshClick.onClick(v);
                    }
                }
            }
        });
    }

    public void setReloadState() {
        setReloadState(null);
    }

    public void setReloadState(String msg) {
        if (!useOfListView())
            setVisibility(View.VISIBLE);
        if (msg == null) {
            Spannable spannable = new SpannableString("请求失败，点击重试");
            // The span from 5 to 9 covers the last four characters, the tap-to-retry phrase.
            spannable.setSpan(new ForegroundColorSpan(0xFFF5A623), 5, 9,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mEmptTextView.setText(spannable);
        } else {
            mEmptTextView.setText(msg);
            mEmptTextView.setTextColor(0xFFF5A623);
        }
        mProgressBar.setVisibility(View.GONE);
        mProgressBarTextView.setVisibility(View.GONE);
        mEmptTextView.setVisibility(View.VISIBLE);
        // Unlike the net-error prompt, this handler calls the listener without switching to the
        // loading state first.
        mEmptTextView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (onRefreshClick != null) {
                    onRefreshClick.onClick(v);
                }
            }
        });
    }

    /**
     * Scans the parent's direct children for a ListView whose getEmptyView() is this view and
     * returns true on the first match. It returns false when the parent is not a ViewGroup, for
     * example before the view is attached.
     */
    public boolean useOfListView() {
        boolean useInListView = false;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View v = vg.getChildAt(i);
                if (v instanceof ListView) {
                    if (((ListView) v).getEmptyView() == this) {
                        return true;
                    }
                }
            }
        }
        return useInListView;
    }

    public OnClickListener getOnRefreshClick() {
        return onRefreshClick;
    }

    public void setOnRefreshClick(OnClickListener onRefreshClick) {
        this.onRefreshClick = onRefreshClick;
    }

}
