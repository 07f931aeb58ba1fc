package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;

import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.ui.fragment.NoticeFragment;

/**
 * 公告: hosts NoticeFragment, which brings its own action bar; its back button closes this screen.
 */
public class NoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        multiFragment();
        // On restore the fragment manager puts the fragment back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new NoticeFragment())
                    .commit();
        }
    }
}
