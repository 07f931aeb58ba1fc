package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;

import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.ui.fragment.AroundListFragment;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 周边见闻 列表: the clues around the user, as a list (the square's map opens it). It takes one
 * location fix, then shows AroundListFragment around that point.
 */
public class AroundClueActivity extends ActionBarActivity {

    private LocationClient mLocClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        setTitle(R.string.around_clue_title);
        // On restore the fragment manager puts the list back with its point, if it had one.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            startLocation();
        }
    }

    private void startLocation() {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (isFinishing() || location == null) {
                    return;
                }
                mLocClient.stop();
                showList(location.getLongitude(), location.getLatitude());
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void showList(double longitude, double latitude) {
        AroundListFragment fragment = new AroundListFragment();
        Bundle data = new Bundle();
        // -1: clues in every state.
        data.putInt("progress_state", -1);
        data.putDouble("progress_x", longitude);
        data.putDouble("progress_y", latitude);
        fragment.setArguments(data);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
        super.onDestroy();
    }
}
