package com.aldelin.volunteer.hexi;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.volunteer.hexi.ui.activity.SearchPhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The phone directory: search by name, nothing found, a number dialled. */
public class PhoneTest extends AppTestBase {

    /** Types the name and searches, once the list's refresh header has closed, then waits for the answer. */
    private static void search(SearchPhoneActivity screen, String name, final Callable<Boolean> shown) {
        final PtrFrameLayout frame = ((PtrLazyListView) screen.findViewById(R.id.ptr_lazy_list_view)).getPtrPtrFrameLayout();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !frame.isRefreshing() && frame.getContentView().getTop() == frame.getPaddingTop();
            }
        });
        ((EditText) screen.findViewById(R.id.seach_edit)).setText(name);
        screen.findViewById(R.id.right_btn).performClick();
        waitFor(shown);
    }

    @Test
    public void searchByNameFindsTheNumberAndDialsIt() {
        server.insert("phoneCategories", "{\"id\": 51, \"departmentNo\": \"120103\", \"categoryName\": \"卫生服务\", \"phones\": ["
                + "{\"id\": 5101, \"companyName\": \"梅江社区卫生服务中心\", \"telePhone\": \"022-58515151\", \"remark\": \"\","
                + " \"userName\": \"管理员\", \"seq\": 1, \"updateDate\": \"now-1d\"}]}");
        startApp();
        SearchPhoneActivity phones = Robolectric.buildActivity(SearchPhoneActivity.class,
                new Intent(App.getApplication(), SearchPhoneActivity.class)).setup().get();
        PtrLazyListView results = (PtrLazyListView) phones.findViewById(R.id.ptr_lazy_list_view);
        final View list = results.getLazyLoadListView();
        final View empty = results.getEmptyView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list).contains("河西区政务服务中心");
            }
        });

        search(phones, "不存在的单位", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(empty).contains("暂无数据") && !texts(list).contains("河西区政务服务中心");
            }
        });

        search(phones, "梅江", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list).contains("梅江社区卫生服务中心");
            }
        });
        assertFalse(texts(list).contains("河西区政务服务中心"));

        tapWhenShown(list, "梅江社区卫生服务中心");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("022-58515151 | 取消 | ", texts(sheet.getWindow().getDecorView()));
        tapWhenShown(sheet.getWindow().getDecorView(), "022-58515151");
        Intent call = shadowOf(phones).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:022-58515151", call.getDataString());
    }
}
