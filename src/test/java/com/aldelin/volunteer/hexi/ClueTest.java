package com.aldelin.volunteer.hexi;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.volunteer.hexi.ui.activity.ClueThemeListActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.TopicActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Clues (见闻): browsing by theme, reporting, the detail, rating and resubmitting, the operations. */
public class ClueTest extends AppTestBase {

    @Test
    public void browseCluesByTheme() {
        MainActivity main = startApp();
        logIn("13800000001", "123456");
        main.findViewById(R.id.module_my_clue).performClick();
        final TopicActivity topics = next(main, TopicActivity.class);
        assertEquals("见闻", topics.getTitle().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(topics.getWindow().getDecorView()).contains("最新 | 环境卫生 | 交通出行 | 文明养犬 | ");
            }
        });
        final ViewPager pager = (ViewPager) topics.findViewById(R.id.view_pager);
        tab(topics, "交通出行").performClick();
        assertEquals(2, pager.getCurrentItem());
        String shown = rows(list(page(pager)));
        assertTrue(shown, shown.contains("# 交通出行 # 友谊路与永安道交口的路灯不亮"));
        assertFalse(shown, shown.contains("垃圾桶"));

        // from the 最新 list, a clue's # theme # opens that theme's list
        tab(topics, "最新").performClick();
        TextView content = (TextView) row(list(page(pager)), "越秀路社区东门的垃圾桶").findViewById(R.id.content);
        ((Spanned) content.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(content);
        final ClueThemeListActivity theme = next(topics, ClueThemeListActivity.class);
        assertEquals("环境卫生", theme.getTitle().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list(theme.getWindow().getDecorView())).contains("越秀路社区东门的垃圾桶");
            }
        });
        assertFalse(rows(list(theme.getWindow().getDecorView())).contains("路灯"));
    }

    // ------------------------------------------------------------------ helpers

    /** The tab of the theme tabs with the given title. */
    private static View tab(Activity activity, String title) {
        View found = find(activity.getWindow().getDecorView(), title);
        if (found == null) {
            throw new AssertionError("no tab " + title);
        }
        return found;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the page the pager shows, once its list has loaded. */
    private static View page(ViewPager pager) {
        final View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return data(list(view)) != null && data(list(view)).getCount() > 0;
            }
        });
        return view;
    }

    /** The list of a PtrLazyListView in the tree. */
    static ListView list(View view) {
        if (view instanceof PtrLazyListView) {
            return ((PtrLazyListView) view).getLazyLoadListView();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = list(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The adapter of a list's own rows (without its header and footer views). */
    static ListAdapter data(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The texts of every row of a list, each bound afresh by its adapter. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = data(list);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            sb.append(texts(adapter.getView(i, null, list))).append('\n');
        }
        return sb.toString();
    }

    /** The row of a list that shows the text, bound afresh (its listeners set). */
    static View row(ListView list, String text) {
        ListAdapter adapter = data(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows(list));
    }
}
