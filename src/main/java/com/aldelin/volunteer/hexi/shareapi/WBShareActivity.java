/*
 * Adds nothing to the inherited Weibo share callback activity, so all behaviour comes from the
 * library class.
 */
package com.aldelin.volunteer.hexi.shareapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
