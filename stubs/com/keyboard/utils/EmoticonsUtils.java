// Stand-in for the emoticons keyboard's helper (com.keyboard.utils.EmoticonsUtils): the face set, the keyboard
// builder, and the faces in text. A face code such as "[微笑]" is shown as its image (an ImageSpan); the
// images are plain placeholders in com/keyboard/faces/ on the class path.
package com.keyboard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.keyboard.bean.EmoticonBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonsUtils {

    /** The faces: code and image file. */
    private static final String[][] FACES = {
            {"[微笑]", "weixiao.png"},
            {"[哈哈]", "haha.png"},
            {"[大哭]", "daku.png"},
            {"[生气]", "shengqi.png"},
            {"[点赞]", "dianzan.png"},
            {"[爱心]", "aixin.png"},
    };

    /** The image of the delete key. */
    public static final String DELETE_ICON = "delete.png";

    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static final Map<String, String> iconByCode = new HashMap<String, String>();
    private static final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    private static List<EmoticonBean> faceSet;

    static {
        for (String[] face : FACES) {
            iconByCode.put(face[0], face[1]);
        }
    }

    /** Sets up the face set once: the faces with their images. */
    public static synchronized void initEmoticonsDB(Context context) {
        if (faceSet != null) {
            return;
        }
        List<EmoticonBean> set = new ArrayList<EmoticonBean>();
        for (String[] face : FACES) {
            getFaceBitmap(face[1]);
            set.add(new EmoticonBean(EmoticonBean.EVENT_TYPE_FACE, face[1], face[0]));
        }
        faceSet = set;
    }

    /** The sets for a keyboard (one set: the faces). */
    public static EmoticonsKeyboardBuilder getBuilder(Context context) {
        initEmoticonsDB(context);
        List<List<EmoticonBean>> sets = new ArrayList<List<EmoticonBean>>();
        sets.add(faceSet);
        return new EmoticonsKeyboardBuilder(sets);
    }

    /**
     * Shows text in the view with its face codes as images. The builder is only working space: it is
     * filled with the text, and the view gets a copy, so the caller may clear the builder afterwards.
     */
    public static void displayFace(Context context, TextView textView, String text, SpannableStringBuilder builder) {
        builder.clear();
        builder.clearSpans();
        if (text != null) {
            builder.append(text);
        }
        buildFace(context, textView, builder);
        textView.setText(new SpannableString(builder));
    }

    /** Replaces the face codes in the builder by their images, in place, sized to the view's text; other spans stay. */
    public static void buildFace(Context context, TextView textView, SpannableStringBuilder builder) {
        addFaceSpans(context, builder, faceSize(textView));
    }

    /** The size in pixels of a face shown in this view's text. */
    public static int faceSize(TextView textView) {
        return Math.round(textView.getTextSize() * 1.2f);
    }

    /** Puts an image span of the given size over each face code in the text. */
    public static void addFaceSpans(Context context, Spannable text, int size) {
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            String icon = iconByCode.get(matcher.group());
            if (icon != null) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), getFaceBitmap(icon));
                drawable.setBounds(0, 0, size, size);
                text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** The image of a key, read once from com/keyboard/faces/ on the class path. */
    public static synchronized Bitmap getFaceBitmap(String iconUri) {
        Bitmap bitmap = bitmaps.get(iconUri);
        if (bitmap == null) {
            InputStream in = EmoticonsUtils.class.getResourceAsStream("/com/keyboard/faces/" + iconUri);
            if (in == null) {
                throw new IllegalStateException("face image not on the class path: com/keyboard/faces/" + iconUri);
            }
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    // the image is already read
                }
            }
            bitmaps.put(iconUri, bitmap);
        }
        return bitmap;
    }
}
