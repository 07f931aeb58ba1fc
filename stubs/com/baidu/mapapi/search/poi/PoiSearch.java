/*
 * Stand-in for the Baidu map SDK's PoiSearch (not served by any registry): answers a keyword search
 * in a city from the places a test or run has set with setPois, later on the main thread, through
 * the listener. The keyword must match as set. A keyword set only for other cities gives
 * AMBIGUOUS_KEYWORD with those cities; otherwise RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

    /** city -> keyword -> places. */
    private static final Map<String, Map<String, List<PoiInfo>>> sPois =
            new LinkedHashMap<String, Map<String, List<PoiInfo>>>();

    /** Sets the places a search for keyword in city finds (null or empty: none). */
    public static void setPois(String city, String keyword, List<PoiInfo> pois) {
        Map<String, List<PoiInfo>> byKeyword = sPois.get(city);
        if (byKeyword == null) {
            byKeyword = new LinkedHashMap<String, List<PoiInfo>>();
            sPois.put(city, byKeyword);
        }
        byKeyword.put(keyword, pois == null ? new ArrayList<PoiInfo>() : new ArrayList<PoiInfo>(pois));
    }

    /** Forgets every place set. */
    public static void clearPois() {
        sPois.clear();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        final PoiResult result = search(option.city, option.keyword);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    private static PoiResult search(String city, String keyword) {
        List<PoiInfo> found = find(city, keyword);
        if (!found.isEmpty()) {
            return new PoiResult(SearchResult.ERRORNO.NO_ERROR, found, null);
        }
        List<CityInfo> cities = new ArrayList<CityInfo>();
        for (String other : sPois.keySet()) {
            if (!other.equals(city) && !find(other, keyword).isEmpty()) {
                CityInfo info = new CityInfo();
                info.city = other;
                cities.add(info);
            }
        }
        if (!cities.isEmpty()) {
            return new PoiResult(SearchResult.ERRORNO.AMBIGUOUS_KEYWORD, null, cities);
        }
        return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
    }

    private static List<PoiInfo> find(String city, String keyword) {
        Map<String, List<PoiInfo>> byKeyword = sPois.get(city);
        List<PoiInfo> pois = byKeyword == null ? null : byKeyword.get(keyword);
        return pois == null ? new ArrayList<PoiInfo>() : new ArrayList<PoiInfo>(pois);
    }

    /** Results still on their way are dropped. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
