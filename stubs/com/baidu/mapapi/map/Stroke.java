/*
 * Stand-in for the Baidu map SDK's Stroke (not served by any registry): the outline width and
 * ARGB colour of a circle.
 */
package com.baidu.mapapi.map;

public class Stroke {

    public final int strokeWidth;
    public final int color;

    public Stroke(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.color = color;
    }
}
