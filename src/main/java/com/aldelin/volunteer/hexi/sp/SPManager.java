/*
 * Wraps the default SharedPreferences with an in-memory cache and a write queue. Each typed put
 * stores the value in cacheMap, queues a key/value Pair and starts a thread that drains the queue
 * into one Editor. Each typed get returns the cached value when its type matches and otherwise
 * reads the preferences. Observable updates carrying a Pair join the same queue but start a writer
 * that first waits three seconds, and only when no writer thread is alive. Objects are
 * Java-serialized and Base64-encoded for storage, while the cache keeps the object itself.
 */
package com.aldelin.volunteer.hexi.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * SharedPreference操作管理类，单例模式
 */
public class SPManager implements Observer {

    private static SPManager mInstance = null;
    private SharedPreferences mPreference = null;
    /**
     * Resolved once when the class loads; null when Editor has no apply method, which sends
     * apply() to commit instead.
     */
    private static final Method sApplyMethod = findApplyMethod();
    /**
     * Pending writes in arrival order, filled by the put methods and update and drained only by
     * writePreference.
     */
    private final ConcurrentLinkedQueue<Pair<String, Object>> mUpdateQueue = new ConcurrentLinkedQueue<Pair<String, Object>>();
    /**
     * Most recently started writer; writePreferenceSlowly checks it so a second delayed writer is
     * not started while one is alive.
     */
    private Thread mCurrentUpdateThread;
    /**
     * 作为缓存，防止IO带来的时间损耗
     */
    private HashMap<String, Object> cacheMap = new HashMap<String, Object>();

    /**
     * 私有化构造函数
     */
    private SPManager(Context context) {
        // Only the default preferences of the given context are stored here, not the context
        // itself.
        synchronized (this) {
            if (mPreference == null)
                mPreference = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * 获取单例
     */
    public static SPManager getInstance(Context context) {
        // The context matters only on the first call, or the first after close; later calls return
        // the existing instance whatever is passed.
        if (mInstance == null) {
            synchronized (SPManager.class) {
                if (mInstance == null) {
                    mInstance = new SPManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 通过反射查找Editor的apply方法，找不到时返回null
     */
    private static Method findApplyMethod() {
        Method apply = null;
        try {
            Class<SharedPreferences.Editor> clsEditor = SharedPreferences.Editor.class;
            // Looked up by name so this class still loads where Editor has no apply method.
            apply = clsEditor.getMethod("apply");
        } catch (NoSuchMethodException unused) {
        }
        return apply;
    }

    /**
     * 提交，优先使用apply，失败时使用commit
     */
    public static void apply(SharedPreferences.Editor editor) {
        if (sApplyMethod != null) {
            try {
                // apply writes asynchronously; if the reflective call throws, control falls
                // through to the synchronous commit below.
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
            } catch (IllegalAccessException unused) {
            }
        }
        editor.commit();
    }

    /**
     * 关闭SPManager的所有设备和数据，一旦使用close，必须重新调用getInstance
     */
    public void close() {
        // After this, get, remove and any queued write on this object use a null mPreference, so
        // callers must fetch a new instance.
        mPreference = null;
        mInstance = null;
    }

    /**
     * 判断当前SharedPreferences对象是否存在
     */
    private boolean isPreferenceNull() {
        return mPreference == null;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only Pair payloads are handled; other notifications are ignored.
        if (data instanceof Pair) {
            synchronized (mUpdateQueue) {
                if (data != null) {
                    @SuppressWarnings("unchecked")
                    Pair<String, Object> pair = (Pair<String, Object>) data;
                    mUpdateQueue.add(pair);
                }
            }
            // Entries queued while the delayed writer sleeps are drained in the same pass.
            writePreferenceSlowly();
        }
    }

    private void writePreferenceSlowly() {
        // Example: three updates within three seconds start one thread, and that thread writes all
        // three entries.
        if (mCurrentUpdateThread == null || !mCurrentUpdateThread.isAlive()) {
            mCurrentUpdateThread = new Thread() {

                @Override
                public void run() {
                    try {
                        // The wait lets more updates collect; an interrupt ends it early and the
                        // write still happens.
                        TimeUnit.SECONDS.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    writePreference();
                }

            };
            mCurrentUpdateThread.setPriority(Thread.MAX_PRIORITY);
            mCurrentUpdateThread.start();
        }
    }

    public void writePreferenceQuickly() {
        // Starts a new writer on every call and replaces the thread reference. When several run,
        // the first to take the queue lock drains every pending entry, and the later ones find the
        // queue empty.
        mCurrentUpdateThread = new Thread() {

            @Override
            public void run() {
                writePreference();
            }

        };
        mCurrentUpdateThread.setPriority(Thread.MAX_PRIORITY);
        mCurrentUpdateThread.start();
    }

    private void writePreference() {
        // One Editor collects every entry drained in this pass, so they are applied together.
        SharedPreferences.Editor editor = mPreference.edit();
        synchronized (mUpdateQueue) {
            while (!mUpdateQueue.isEmpty()) {
                Pair<String, Object> updateItem = mUpdateQueue.remove();
                String key = updateItem.first;
                Object value = updateItem.second;
                // Only String, Integer, Long, Float and Boolean values are written; an entry of
                // any other type is removed from the queue and dropped.
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                }
            }
        }
        // Runs after the lock is released; entries queued after the drain wait for the next
        // writer.
        apply(editor);
    }

    /**
     * 返回空集合；SharedPreferences不存在时返回null
     */
    @Deprecated
    public HashMap<String, Object> readPreference() {
        if (isPreferenceNull()) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        return map;
    }

    public String get(String field, String defaultValue) {
        // The cache is used only when it holds a String for the field. Example: after put("k", 5),
        // get("k", "x") skips the cached Integer and reads the preferences.
        Object cacheValue = cacheMap.get(field);
        if (cacheValue == null || !(cacheValue instanceof String)) {
            return mPreference.getString(field, defaultValue);
        }
        return cacheValue.toString();
    }

    public void put(String field, String value) {
        cacheMap.put(field, value);
        // The cache is updated before the writer thread runs, so a get right after put already
        // sees the new value.
        mUpdateQueue.add(new Pair<String, Object>(field, value));
        writePreferenceQuickly();
    }

    public void put(String field, int value) {
        cacheMap.put(field, value);
        mUpdateQueue.add(new Pair<String, Object>(field, value));
        writePreferenceQuickly();
    }

    public int get(String field, int defaultValue) {
        Object cacheValue = cacheMap.get(field);
        if (cacheValue == null || !(cacheValue instanceof Integer)) {
            return mPreference.getInt(field, defaultValue);
        }
        // The cached Integer goes through toString and back, yielding the same number.
        return Integer.valueOf(cacheValue.toString());
    }

    public void put(String field, float value) {
        cacheMap.put(field, value);
        mUpdateQueue.add(new Pair<String, Object>(field, value));
        writePreferenceQuickly();
    }

    public float get(String field, float defaultValue) {
        Object cacheValue = cacheMap.get(field);
        if (cacheValue == null || !(cacheValue instanceof Float)) {
            return mPreference.getFloat(field, defaultValue);
        }
        return Float.valueOf(cacheValue.toString());
    }

    public void put(String field, long value) {
        cacheMap.put(field, value);
        mUpdateQueue.add(new Pair<String, Object>(field, value));
        writePreferenceQuickly();
    }

    public long get(String field, long defaultValue) {
        Object cacheValue = cacheMap.get(field);
        if (cacheValue == null || !(cacheValue instanceof Long)) {
            return mPreference.getLong(field, defaultValue);
        }
        return Long.valueOf(cacheValue.toString());
    }

    public void put(String field, boolean value) {
        cacheMap.put(field, value);
        mUpdateQueue.add(new Pair<String, Object>(field, value));
        writePreferenceQuickly();
    }

    public boolean get(String field, boolean defaultValue) {
        Object cacheValue = cacheMap.get(field);
        if (cacheValue == null || !(cacheValue instanceof Boolean)) {
            return mPreference.getBoolean(field, defaultValue);
        }
        return Boolean.valueOf(cacheValue.toString());
    }

    /**
     * 序列化对象
     */
    public boolean putObject(String field, Object obj) {
        // A null object is queued as an empty string and cached as null.
        String str = "";
        if (obj != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(obj);
            } catch (IOException e) {
                e.printStackTrace();
                // On a serialization failure nothing is cached or queued; objects that are not
                // Serializable land here because writeObject throws an IOException for them.
                return false;
            }
            // Encoded with Base64.DEFAULT; getObject decodes with the same flag.
            str = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        }
        // The cache holds the original object, so later getObject calls return that same instance
        // rather than a deserialized copy.
        cacheMap.put(field, obj);
        mUpdateQueue.add(new Pair<String, Object>(field, str));
        writePreferenceQuickly();
        return true;
    }

    /**
     * 反序列化对象
     */
    public Object getObject(String field) {
        // containsKey is used so that a cached null from putObject(field, null) is returned
        // without reading storage.
        if (cacheMap.containsKey(field)) {
            return cacheMap.get(field);
        }
        // A missing or unreadable value triggers one of the caught exceptions below, and the
        // method returns null.
        String objectBase64 = mPreference.getString(field, "");
        byte[] base64Bytes = Base64.decode(objectBase64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        Object obj = null;

        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            obj = ois.readObject();
            // Only a successful read is cached, so a failed field is read from storage again on
            // the next call.
            cacheMap.put(field, obj);
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 移除给定field的值
     */
    public void remove(String field) {
        cacheMap.remove(field);
        // Removal skips the queue and is applied directly, so a put for the same field still
        // waiting in the queue writes the value back afterwards.
        mPreference.edit().remove(field).apply();
    }

}
