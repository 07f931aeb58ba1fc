package com.aldelin.volunteer.hexi.widget.datepicker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog at the bottom of the screen for picking a year, month and day between a start and an
 * end date. Months are 1-based (1 to 12) everywhere. Without a selected date the range start is
 * selected. The picked values are handed on zero-padded ("2017", "03", "09").
 */
public class DatePicker {
    private final Activity activity;
    private OnYearMonthDayPickListener onDatePickListener;
    private int[] rangeStart = {1970, 1, 1};
    private int[] rangeEnd = {2100, 12, 31};
    private int[] selected;
    private CharSequence titleText = "";

    private Dialog dialog;
    private TextView titleView;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.onDatePickListener = listener;
    }

    public void setRangeStart(int year, int month, int day) {
        rangeStart = new int[]{year, month, day};
    }

    public void setRangeEnd(int year, int month, int day) {
        rangeEnd = new int[]{year, month, day};
    }

    public void setSelectedItem(int year, int month, int day) {
        selected = new int[]{year, month, day};
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    public void show() {
        if (dialog == null) {
            buildDialog();
        }
        titleView.setText(titleText);
        int[] date = selected != null ? selected : rangeStart;
        if (compare(date, rangeStart) < 0) {
            date = rangeStart;
        } else if (compare(date, rangeEnd) > 0) {
            date = rangeEnd;
        }
        yearPicker.setMinValue(rangeStart[0]);
        yearPicker.setMaxValue(rangeEnd[0]);
        yearPicker.setValue(date[0]);
        updateMonths();
        monthPicker.setValue(date[1]);
        updateDays();
        dayPicker.setValue(date[2]);
        dialog.show();
    }

    /** Limits the months to the range within the selected year. */
    private void updateMonths() {
        int year = yearPicker.getValue();
        int min = year == rangeStart[0] ? rangeStart[1] : 1;
        int max = year == rangeEnd[0] ? rangeEnd[1] : 12;
        setBounds(monthPicker, min, max);
    }

    /** Limits the days to the length of the selected month and to the range. */
    private void updateDays() {
        int year = yearPicker.getValue();
        int month = monthPicker.getValue();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int min = 1;
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == rangeStart[0] && month == rangeStart[1]) {
            min = rangeStart[2];
        }
        if (year == rangeEnd[0] && month == rangeEnd[1]) {
            max = Math.min(max, rangeEnd[2]);
        }
        setBounds(dayPicker, min, max);
    }

    /** Changes a wheel's bounds, keeping its value as close as the new bounds allow. */
    private static void setBounds(NumberPicker picker, int min, int max) {
        int value = picker.getValue();
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
    }

    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < 3; i++) {
            if (a[i] != b[i]) {
                return a[i] < b[i] ? -1 : 1;
            }
        }
        return 0;
    }

    private void buildDialog() {
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout topBar = new LinearLayout(activity);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText("取消", padding);
        titleView = barText("", padding);
        titleView.setGravity(Gravity.CENTER);
        TextView submit = barText("确定", padding);
        topBar.addView(cancel);
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        topBar.addView(submit);
        root.addView(topBar);

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };
        yearPicker = wheel(wheels, "年");
        monthPicker = wheel(wheels, "月");
        monthPicker.setFormatter(twoDigits);
        dayPicker = wheel(wheels, "日");
        dayPicker.setFormatter(twoDigits);
        root.addView(wheels);

        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMonths();
                updateDays();
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selected = new int[]{yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue()};
                onDatePickListener.onDatePicked(String.valueOf(selected[0]),
                        String.format(Locale.US, "%02d", selected[1]),
                        String.format(Locale.US, "%02d", selected[2]));
            }
        });

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // a plain background drops the dialog frame's insets, so the sheet spans the full width
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private TextView barText(String text, int padding) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private NumberPicker wheel(LinearLayout parent, String label) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker);
        TextView unit = new TextView(activity);
        unit.setText(label);
        unit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        parent.addView(unit);
        return picker;
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
