/*
 * Stand-in for the Baidu map SDK's Circle (not served by any registry): a circle overlay. It is
 * not drawn.
 */
package com.baidu.mapapi.map;

public class Circle extends Overlay {
}
