// Stand-in for the emoticons keyboard library (com.keyboard.view.EmoticonsEditText): an EditText that shows
// each face code in its text (typed or picked) as the face's image, deletes a face as a whole, and tells its
// OnTextChangedInterface of every change.
package com.keyboard.view;

import android.content.Context;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.keyboard.utils.EmoticonsUtils;

public class EmoticonsEditText extends EditText {

    public interface OnTextChangedInterface {
        void onTextChanged(CharSequence text);
    }

    private OnTextChangedInterface onTextChangedInterface;

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextChangedInterface(OnTextChangedInterface onTextChangedInterface) {
        this.onTextChangedInterface = onTextChangedInterface;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        Editable editable = getEditableText();
        if (editable != null) {
            // The faces are laid anew over the whole text, so a code broken by the edit shows as text again.
            for (ImageSpan span : editable.getSpans(0, editable.length(), ImageSpan.class)) {
                editable.removeSpan(span);
            }
            EmoticonsUtils.addFaceSpans(getContext(), editable, EmoticonsUtils.faceSize(this));
        }
        if (onTextChangedInterface != null) {
            onTextChangedInterface.onTextChanged(text);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Editable editable = getEditableText();
        int cursor = getSelectionStart();
        if (keyCode == KeyEvent.KEYCODE_DEL && editable != null && cursor > 0 && cursor == getSelectionEnd()) {
            for (ImageSpan span : editable.getSpans(cursor, cursor, ImageSpan.class)) {
                if (editable.getSpanEnd(span) == cursor) {
                    editable.delete(editable.getSpanStart(span), cursor);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
