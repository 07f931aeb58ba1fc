// Stand-in for UMeng share's WeChat callback activity (com.umeng.socialize.weixin.view.WXCallbackActivity).
// No share API is called by the app; the activity only has to exist so the app's subclass can be declared.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing was shared through this stand-in, so there is no result to hand back.
        finish();
    }
}
