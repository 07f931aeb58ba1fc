// Stand-in for OpenUDID (org.openudid.OpenUDID_manager): one id per installation, made on the first sync
// (a random UUID in hex) and kept in the app's preferences.
package org.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {

    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";

    private static String openUDID;

    public static synchronized void sync(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, id).apply();
        }
        openUDID = id;
    }

    /** The installation's id, or null before sync. */
    public static synchronized String getOpenUDID() {
        return openUDID;
    }
}
