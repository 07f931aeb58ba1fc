// Stand-in for the emoticons keyboard library (com.keyboard.bean.EmoticonBean): one key of the keyboard,
// a face (its code, e.g. "[微笑]", and its image) or the delete key.
package com.keyboard.bean;

public class EmoticonBean {

    /** A face: picking it inserts its code. */
    public static final long EVENT_TYPE_FACE = 0;
    /** The delete key. */
    public static final long EVENT_TYPE_DELETE = 1;

    private final long eventType;
    private final String iconUri;
    private final String content;

    /**
     * @param iconUri the image's file name under com/keyboard/faces/ on the class path
     * @param content the text the key inserts ("" for the delete key)
     */
    public EmoticonBean(long eventType, String iconUri, String content) {
        this.eventType = eventType;
        this.iconUri = iconUri;
        this.content = content;
    }

    public long getEventType() {
        return eventType;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getContent() {
        return content;
    }
}
