/*
 * Stand-in for the Baidu map SDK's GeoCodeResult (not served by any registry): the app only names
 * it in its listener; the stand-in makes no forward geocodes, so it never sends one.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
