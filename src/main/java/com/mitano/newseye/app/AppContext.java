/*
 * Application subclass that exposes itself through a static accessor, creates a header directory,
 * and configures the shared ImageLoader once at startup. getInstance returns null until onCreate
 * has run.
 */
package com.mitano.newseye.app;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * <p>应用入口：头像目录与图片加载器的初始化</p>
 */
public class AppContext extends Application {

    private static AppContext instance;

    /** 头像保存目录，以路径分隔符结尾 */
    public String headerDir;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // getExternalFilesDir can return null when external storage is unavailable; the internal
        // cache directory is used in that case.
        File base = getExternalFilesDir(null);
        if (base == null) {
            base = getCacheDir();
        }
        // Ends with a separator, so callers can append a file name directly; mkdirs changes
        // nothing if the directory already exists.
        headerDir = base.getAbsolutePath() + File.separator + "header" + File.separator;
        new File(headerDir).mkdirs();
        initImageLoader();
    }

    /**
     * 图片加载器：内存缓存与磁盘缓存默认开启
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // The memory cache is capped at 4 MB (4 * 1024 * 1024 bytes); the disk cache has no size
        // limit and sits under the app's cache directory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new LruMemoryCache(4 * 1024 * 1024))
                .diskCache(new UnlimitedDiskCache(new File(getCacheDir(), "images")))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public void clearImgMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    public void clearImgDiscCache() {
        ImageLoader.getInstance().clearDiskCache();
    }
}
