/*
 * Push-message extras parsed from a string map into typed fields. Each key is read only if
 * present.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.util.Map;

public class UMessageCustom {
    public int infoType;
    public String type;
    public long informationId;
    public long umMessageId;
    public int messageVer;

    public UMessageCustom() {
    }

    /**
     * A null map returns at once and leaves messageVer at 0, not -1. Any parse error stops the
     * remaining keys, so those fields keep their defaults: for {"infoType":"x"} nothing is set and
     * messageVer stays 0.
     */
    public UMessageCustom(Map<String, String> map) {
        try {
            if (map == null) {
                return;
            }
            if (map.containsKey("infoType")) {
                this.infoType = Integer.parseInt(map.get("infoType"));
            }
            if (map.containsKey("type")) {
                this.type = map.get("type");
            }
            if (map.containsKey("informationId")) {
                this.informationId = Long
                        .parseLong(map.get("informationId"));
            }
            if (map.containsKey("umMessageId")) {
                this.umMessageId = Long.parseLong(map.get("umMessageId"));
            }
            // -1 marks a push without a version field
            if (map.containsKey("messageVer")) {
                this.messageVer = Integer.parseInt(map.get("messageVer"));
            } else {
                this.messageVer = -1;
            }
        } catch (Exception e) {
        }

    }
}
