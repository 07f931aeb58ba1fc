/*
 * Stand-in for the Baidu map SDK's PoiIndoorResult (not served by any registry): the app only
 * names it in its listener; the stand-in never sends one.
 */
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
