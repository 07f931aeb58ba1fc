/*
 * Stand-in for the Baidu map SDK's PoiInfo (not served by any registry): one place found by a POI
 * search. A test or run fills the fields and hands the places to PoiSearch.setPois.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public enum POITYPE {
        POINT, BUS_STATION
    }

    public String name;
    public String address;
    public LatLng location;
    public POITYPE type;
}
