package com.aldelin.volunteer.hexi.sp;

import com.aldelin.volunteer.hexi.App;

/**
 * Preferences under a prefix: every key is stored in SPManager as prefix + "_" + key, so AppSp
 * ("APP") and UserSP ("USER") keep separate name spaces in the one preference file.
 */
public class SP {

    private final String prefix;

    public SP(String prefix) {
        this.prefix = prefix;
    }

    private String key(String key) {
        return prefix + "_" + key;
    }

    private SPManager manager() {
        return SPManager.getInstance(App.getApplication());
    }

    public String getString(String key, String def) {
        return manager().get(key(key), def);
    }

    public int getInt(String key, int def) {
        return manager().get(key(key), def);
    }

    public long getLong(String key, long def) {
        return manager().get(key(key), def);
    }

    public boolean getBoolean(String key, boolean def) {
        return manager().get(key(key), def);
    }

    /**
     * The stored object, or def when nothing readable is stored under the key.
     */
    public Object getObject(String key, Object def) {
        Object obj = manager().getObject(key(key));
        return obj == null ? def : obj;
    }

    public void putString(String key, String value) {
        manager().put(key(key), value);
    }

    public void putInt(String key, int value) {
        manager().put(key(key), value);
    }

    public void putLong(String key, long value) {
        manager().put(key(key), value);
    }

    public void putBoolean(String key, boolean value) {
        manager().put(key(key), value);
    }

    public boolean putObject(String key, Object value) {
        return manager().putObject(key(key), value);
    }

    public void remove(String key) {
        manager().remove(key(key));
    }
}
