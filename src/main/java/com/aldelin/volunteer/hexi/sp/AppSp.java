/*
 * Keeps app-wide flags and cached values under the "APP" preference name through the SP base
 * class, reached by static helpers over one lazily created instance. The guide check uses two
 * keys: setShowGuide stores the flag together with the running app version. isShowGuide answers
 * true only when the flag is set and the stored version equals the current one, so after an app
 * update it reads false until setShowGuide runs again. The area history list is stored as one
 * object and cast back on read.
 */
package com.aldelin.volunteer.hexi.sp;

import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.api.entity.AreaSpecialEntity;
import com.aldelin.volunteer.hexi.util.PackageUtils;

import java.util.ArrayList;

public class AppSp extends SP {

    public static final String PRE_USER = "APP";

    public static final String KEY_SHOW_GUIDE = "show_guide";

    public static final String KEY_LAST_VERSION = "last_version";

    public static final String KEY_NAVIGATION_IMG = "navigation_img";

    public static final String KEY_TUTORIAL_PUBLISH = "tutorial_publish";

    public static final String KEY_AREA_HISTORY = "area_history";

    private static AppSp mUserSP = null;
    private AppSp() {
        super(PRE_USER);
    }

    /**
     * Creates the single instance on first use; every static helper below goes through it.
     */
    public static AppSp getInst() {
        if (mUserSP == null) {
            synchronized (AppSp.class) {
                if (mUserSP == null) {
                    mUserSP = new AppSp();
                }
            }
        }
        return mUserSP;
    }

    /**
     * 判断当前版本要不要显示向导
     */
    public static boolean isShowGuide() {
        String lastVersion = getInst().getString(KEY_LAST_VERSION, "");
        String currentVersion = PackageUtils.getVersion(App.getApplication());
        // Both parts must hold: a stored true flag with a version saved by an older build still
        // yields false.
        return getInst().getBoolean(KEY_SHOW_GUIDE, false) && lastVersion.equals(currentVersion);
    }

    /**
     * 保存显示向导的标志
     */
    public static void setShowGuide(boolean hadShow) {
        getInst().putBoolean(KEY_SHOW_GUIDE, hadShow);
        getInst().putString(KEY_LAST_VERSION, PackageUtils.getVersion(App.getApplication()));
    }

    /**
     * 保存面板图
     */
    public static void setNavigationImg(String navigationImg) {
        getInst().putString(KEY_NAVIGATION_IMG, navigationImg);
    }

    /**
     * 获取面板图
     */
    public static String getNavigationImg() {
        return getInst().getString(KEY_NAVIGATION_IMG, null);
    }

    /**
     * 设置已学习过发布事件教程
     */
    public static void learnTutorialPublish() {
        getInst().putBoolean(KEY_TUTORIAL_PUBLISH, true);
    }

    /**
     * 判断有没有学习过发布事件教程
     */
    public static boolean isLearnedTutorialPublish() {
        return getInst().getBoolean(KEY_TUTORIAL_PUBLISH, false);
    }

    /**
     * 缓存选择过的区域记录
     */
    public static boolean putAreaHistory(ArrayList<AreaSpecialEntity> list) {
        return getInst().putObject(KEY_AREA_HISTORY, list);
    }

    /**
     * 获取选择过的区域记录
     */
    public static ArrayList<AreaSpecialEntity> getAreaHistory() {
        // Returns null when nothing is stored; the cast relies on the value having been written by
        // putAreaHistory.
        Object obj = getInst().getObject(KEY_AREA_HISTORY, null);
        ArrayList<AreaSpecialEntity> result = null;
        if (obj != null) {
            result = (ArrayList<AreaSpecialEntity>) obj;
        }
        return result;
    }
}
