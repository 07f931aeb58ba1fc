/*
 * Configures Glide with a 200 MB disk cache in a glide_cache folder under App's base cache
 * directory, and a memory cache sized by App.getImageMemoryCacheSize. App must therefore be
 * created and its cache size computed before Glide applies these options.
 */
package com.aldelin.volunteer.hexi;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

/**
 * disk cache size:200M
 */
public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder glideBuilder) {
        // 200 * 1024 * 1024 = 209715200 bytes.
        glideBuilder.setDiskCache(new MyCacheDiskCacheFactory("glide_cache", 200 * 1024 * 1024));
        glideBuilder.setMemoryCache(new LruResourceCache(App.getApplication().getImageMemoryCacheSize()));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }

    public final class MyCacheDiskCacheFactory extends DiskLruCacheFactory {
        public MyCacheDiskCacheFactory(final String diskCacheName, int diskCacheSize) {
            super(new CacheDirectoryGetter() {
                @Override
                public File getCacheDirectory() {
                    // Resolved when Glide opens the disk cache. A null base directory returns
                    // null, and a null name uses the base directory itself.
                    File cacheDirectory = App.getApplication().getBaseCacheDir();
                    return cacheDirectory == null ? null
                            : diskCacheName != null ? new File(cacheDirectory, diskCacheName) : cacheDirectory;
                }
            }, diskCacheSize);
        }
    }
}
