/*
 * Update-check record: the public fields hold the server's answer, and getUpdateType compares its
 * build number with the installed app's version code to pick one of the three update levels.
 */
package com.aldelin.volunteer.hexi.api.entity;

import android.text.TextUtils;

import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.util.PackageUtils;

public class MobileUpdate {


    /**
     * 不需要升级
     */
    public static final int NOUPDATE = 0;
    /**
     * 普通升级
     */
    public static final int ORDINARYUPDATE = 1;
    /**
     * 强制升级
     */
    public static final int MANDATORYUPDATE = 2;

    public long appType;
    public long mobileType;
    public String filename;
    public String version = "1.0";
    public String url = "";
    public String information = "";
    public String build;
    public String level;
    public String userName = "";
    public String departmentNo;
    public Organization organization;
    public long oldOrganizationId;


    /**
     * Returns NOUPDATE whenever build is empty, is not an integer, or the installed version code
     * is not positive.
     */
    public int getUpdateType() {

        int nowVersion = PackageUtils
                .getVersionCode(App.getApplication()
                        .getApplicationContext());
        if (!TextUtils.isEmpty(build) && nowVersion > 0) {
            try {
                // A non-numeric build throws here; the empty catch turns that into NOUPDATE.
                int servRrsion = Integer.parseInt(build);
                if (nowVersion >= servRrsion) {
                    // 当前版本不变或者当前版本比服务器版本新不用更新
                } else if (servRrsion - nowVersion >= 30) {
                    // A gap of 30 or more forces the update: installed 100 with build "130" gives
                    // 30 and MANDATORYUPDATE, while build "129" gives 29 and ORDINARYUPDATE.
                    return MANDATORYUPDATE;// 必须更新
                } else {
                    return ORDINARYUPDATE;// 可以更新
                }
            } catch (Exception e) {
            }
        }
        return NOUPDATE;
    }

}
