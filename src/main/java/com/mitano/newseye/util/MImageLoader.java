/*
 * Clears Universal Image Loader's disk cache only when the flag set at construction is true. With
 * false, clearCache does nothing, and the memory cache is never cleared here.
 */
package com.mitano.newseye.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * <p>图片缓存清理：cacheOnDisk 为 true 时清除磁盘图片缓存</p>
 */
public class MImageLoader {

    private final boolean cacheOnDisk;

    public MImageLoader(Context context, boolean cacheOnDisk) {
        this.cacheOnDisk = cacheOnDisk;
    }

    public void clearCache() {
        if (cacheOnDisk) {
            ImageLoader.getInstance().clearDiskCache();
        }
    }
}
