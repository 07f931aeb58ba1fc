/*
 * Stand-in for the Baidu map SDK's CityInfo (not served by any registry): a city suggested when a
 * keyword is found elsewhere than in the city searched.
 */
package com.baidu.mapapi.search.core;

public class CityInfo {

    public String city;
}
