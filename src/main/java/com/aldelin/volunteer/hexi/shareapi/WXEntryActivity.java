/*
 * Adds nothing to the inherited WeChat callback activity, so all behaviour comes from the library
 * class.
 */
package com.aldelin.volunteer.hexi.shareapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
