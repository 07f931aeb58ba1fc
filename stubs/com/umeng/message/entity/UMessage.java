// Stand-in for UMeng push's message (com.umeng.message.entity.UMessage), built from the JSON a push carries:
// {"msg_id": "...", "task_id": "...", "display_type": "notification" | "custom",
//  "body": {"title": "...", "text": "...", "ticker": "...", "custom": "...", "builder_id": 0, "after_open": "go_app" | "go_custom"},
//  "extra": {"key": "value", ...}}
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public String msg_id;
    public String task_id;
    public String display_type;
    public String title;
    public String text;
    public String ticker;
    public String custom;
    public String after_open;
    public int builder_id;
    public Map<String, String> extra;

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id", null);
        task_id = json.optString("task_id", null);
        display_type = json.optString("display_type", DISPLAY_TYPE_NOTIFICATION);
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title", null);
        text = body.optString("text", null);
        ticker = body.optString("ticker", null);
        custom = body.optString("custom", null);
        after_open = body.optString("after_open", null);
        builder_id = body.optInt("builder_id", 0);
        extra = new HashMap<String, String>();
        JSONObject extraJson = json.optJSONObject("extra");
        if (extraJson != null) {
            Iterator<String> keys = extraJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, String.valueOf(extraJson.get(key)));
            }
        }
    }
}
