package com.aldelin.volunteer.hexi.util;

import java.util.regex.Pattern;

/**
 * Turns HTML into plain text for list previews.
 */
public class HtmlUtil {

    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern STYLE = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]+>");

    /**
     * Removes script and style blocks with their content, then every other tag. Entities such
     * as &amp;nbsp; are left as they are.
     */
    public static String delHTMLTag(String html) {
        String text = SCRIPT.matcher(html).replaceAll("");
        text = STYLE.matcher(text).replaceAll("");
        text = TAG.matcher(text).replaceAll("");
        return text.trim();
    }
}
