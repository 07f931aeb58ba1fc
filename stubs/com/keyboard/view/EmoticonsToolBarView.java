// Stand-in for the emoticons keyboard library (com.keyboard.view.EmoticonsToolBarView): a bar with one button
// per emoticon set of the builder (showing the set's first face); a click tells the listener the set's index.
package com.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.utils.EmoticonsUtils;

import java.util.List;

public class EmoticonsToolBarView extends RelativeLayout {

    public interface OnToolBarItemClickListener {
        void onToolBarItemClick(int position);
    }

    private final LinearLayout buttons;
    private OnToolBarItemClickListener onToolBarItemClickListener;

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        this.onToolBarItemClickListener = listener;
    }

    /** One button per set, the first selected. */
    public void setBuilder(EmoticonsKeyboardBuilder builder) {
        buttons.removeAllViews();
        List<List<EmoticonBean>> sets = builder.getSets();
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < sets.size(); i++) {
            final int position = i;
            ImageView button = new ImageView(getContext());
            int padding = size / 5;
            button.setPadding(padding, padding, padding, padding);
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (!sets.get(i).isEmpty()) {
                button.setImageBitmap(EmoticonsUtils.getFaceBitmap(sets.get(i).get(0).getIconUri()));
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setToolBtnSelect(position);
                    if (onToolBarItemClickListener != null) {
                        onToolBarItemClickListener.onToolBarItemClick(position);
                    }
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        setToolBtnSelect(0);
    }

    /** Marks the button of the set as the selected one. */
    public void setToolBtnSelect(int position) {
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).setBackgroundColor(i == position ? 0xFFDDDDDD : 0x00000000);
        }
    }
}
