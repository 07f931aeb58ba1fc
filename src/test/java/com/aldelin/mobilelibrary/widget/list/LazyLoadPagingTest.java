package com.aldelin.mobilelibrary.widget.list;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The lazy-load adapter asks for page after page until the current page passes the total.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LazyLoadPagingTest {

    private final List<Integer> askedPages = new ArrayList<Integer>();

    private static List<String> page(int number) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            rows.add("p" + number + "-" + i);
        }
        return rows;
    }

    /** Total 3 pages; page 1 first comes back empty, which asks for page 1 again. */
    private void assertPagesUntilTotal(LazyLoadListAdapter<String> adapter) {
        adapter.setTotal(3);
        adapter.doLazyLoad();
        adapter.fillLazyData(Collections.<String>emptyList());
        assertFalse(adapter.isComplete);
        for (int page = 1; page <= 3; page++) {
            assertFalse(adapter.isComplete);
            adapter.doLazyLoad();
            adapter.fillLazyData(page(page));
        }
        assertTrue(adapter.isComplete);
        assertFalse(adapter.lazyEnable);
        assertEquals(Arrays.asList(1, 1, 2, 3), askedPages);
        assertEquals(30, adapter.getCount());
        assertEquals("p3-9", adapter.getItem(29));
    }

    @Test
    public void lazyLoadListAdapterStopsAfterTheLastPage() {
        LazyLoadListView listView = new LazyLoadListView(RuntimeEnvironment.getApplication());
        LazyLoadListAdapter<String> adapter = new LazyLoadListAdapter<String>(RuntimeEnvironment.getApplication(), listView) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return new TextView(parent.getContext());
            }
        };
        adapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
            @Override
            public void onLazy(int page, int pageSize) {
                askedPages.add(page);
            }
        });
        assertPagesUntilTotal(adapter);
    }
}
