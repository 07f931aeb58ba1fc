package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;

import com.aldelin.volunteer.hexi.api.entity.WeeklySelection;

/**
 * 每周精选 网页案例: the selection's page (extra "data", a WeeklySelection), shown in the in-app
 * browser under the selection's title.
 */
public class ChoiceHtmlDetailActivity extends BrowserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WeeklySelection data = (WeeklySelection) getIntent().getSerializableExtra("data");
        getIntent().putExtra("title", data.getTitle());
        getIntent().putExtra("url", data.getCaseUrl());
        super.onCreate(savedInstanceState);
    }
}
