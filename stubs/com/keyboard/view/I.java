// Stand-in for the emoticons keyboard library (com.keyboard.view.I): the listener interfaces of the keyboard views.
package com.keyboard.view;

import com.keyboard.bean.EmoticonBean;

public interface I {

    /** Told by EmoticonsPageView when a key is picked, shown, or the page moves to another set. */
    interface IView {
        void onItemClick(EmoticonBean bean);

        void onItemDisplay(EmoticonBean bean);

        void onPageChangeTo(int position);
    }
}
