// Stand-in for UMeng share's Weibo callback activity (com.umeng.socialize.media.WBShareCallBackActivity).
// No share API is called by the app; the activity only has to exist so the app's subclass can be declared.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing was shared through this stand-in, so there is no result to hand back.
        finish();
    }
}
