/*
 * App-wide constants: the cache folder root and paths under it, relative paths of server-hosted
 * HTML pages, the push alias type, the app type value and the share link.
 */
package com.aldelin.volunteer.hexi;

public class Constants {

    public static final boolean IS_DEBUG = false;

    public static final String CACHE_ROOT = "linkage";//缓存跟路径文件夹

    /**
     * True only when BuildConfig.BUILD_TYPE is release.
     */
    public static final boolean UMEVENT = BuildConfig.BUILD_TYPE.equals("release");

    /**
     * Paths here are relative to CACHE_ROOT; for example, TEMP_RECORDING is
     * linkage/temp/recording.
     */
    public static final String TEMP_RECORDING = Constants.CACHE_ROOT + "/temp/recording";

    public static final String TEMP_UPDATE = Constants.CACHE_ROOT + "/temp/update";

    public static final String IMAGE_CACHE_PATH = CACHE_ROOT + "/cache/image";

    public static final String IMAGE_SAVE_SDCARD_PATH = CACHE_ROOT + "/DownloadImage";

    /**
     * 友盟推送的别名
     */
    public static final String UMENG_ALIAS_TYPE = "ALDELIN_HEXIAPP";

    /**
     * 记分规则
     */
    public static final String HTML_SCORE_RULE = "/mobilehtml/pointsrule/rule.html";

    /**
     * 常见问题
     */
    public static final String HTML_FAQ = "/mobilehtml/commonProblem/comProblem.html";

    public static final String KEY_IMG_OLD = CACHE_ROOT + "/iconImage";

    /**
     * 安装应用时判断应用的apptype值
     */
    public static final int APPTYPE = 4;

    public static final String SHARE_APP_URL = "http://appstore.example/appdownload/zjclue?mobileType=1&appType=1";

}
