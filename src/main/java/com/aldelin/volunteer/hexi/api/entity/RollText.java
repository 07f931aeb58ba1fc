/*
 * Scrolling text entry: its text plus a jump type and jump id.
 */
package com.aldelin.volunteer.hexi.api.entity;

public class RollText {
    public long jumpId;
    public String contentText;
    public int jumpType;
}
