// Stand-in for RxPermissions 0.x's invisible ShadowActivity: asks the platform for the permissions that
// RxPermissions.request names, hands the user's answer back to it and closes.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class ShadowActivity extends Activity {

    private static final int REQUEST_CODE = 42;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra("permissions"), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RxPermissions.onRequestPermissionsResult(getIntent().getIntExtra("id", 0), grantResults);
        finish();
    }
}
