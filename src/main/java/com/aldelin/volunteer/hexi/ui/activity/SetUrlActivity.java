package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;

/**
 * web设置: the business server and the center server the app talks to. Each request reads the
 * addresses when it is made, so a change holds from the next request.
 */
public class SetUrlActivity extends ActionBarActivity {
    private EditText mServer;
    private EditText mCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_url);
        setTitle(R.string.set_url_title);
        addRightButton(new ActionBarHost.RightButton(getString(R.string.save), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        }));
        mServer = (EditText) findViewById(R.id.server_url);
        mCenter = (EditText) findViewById(R.id.server_url_center);
        mServer.setText(API.getSPUrl());
        mCenter.setText(API.getSPUrlCenter());
    }

    private void save() {
        String server = mServer.getText().toString().trim();
        String center = mCenter.getText().toString().trim();
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(center)) {
            toastIfResumed(R.string.set_url_empty);
            return;
        }
        API.setUrl(server, center);
        toastIfResumed(R.string.set_url_saved);
        finish();
    }
}
