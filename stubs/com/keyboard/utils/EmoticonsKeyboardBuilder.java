// Stand-in for the emoticons keyboard library (com.keyboard.utils.EmoticonsKeyboardBuilder): the emoticon
// sets a keyboard shows, handed from EmoticonsUtils.getBuilder to the keyboard's page and tool bar views.
package com.keyboard.utils;

import com.keyboard.bean.EmoticonBean;

import java.util.List;

public class EmoticonsKeyboardBuilder {

    private final List<List<EmoticonBean>> sets;

    public EmoticonsKeyboardBuilder(List<List<EmoticonBean>> sets) {
        this.sets = sets;
    }

    /** The sets, each a list of faces. */
    public List<List<EmoticonBean>> getSets() {
        return sets;
    }
}
