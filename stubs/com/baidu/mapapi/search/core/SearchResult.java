/*
 * Stand-in for the Baidu map SDK's SearchResult (not served by any registry): the outcome shared
 * by every search result.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
    }

    public ERRORNO error;
}
