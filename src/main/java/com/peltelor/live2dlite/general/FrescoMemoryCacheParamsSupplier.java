/*
 * Supplies Fresco memory-cache limits scaled to the app's memory class. getMaxCacheSize picks a
 * byte budget, and get wraps that budget in MemoryCacheParams with settings that depend on the API
 * level.
 */
package com.peltelor.live2dlite.general;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * 为Fresco设置与Android APP内存相称的缓存策略.
 */
public class FrescoMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
    private ActivityManager mActivityManager;

    public FrescoMemoryCacheParamsSupplier(ActivityManager activityManager) {
        mActivityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        final int maxMemory = getMaxCacheSize();
        // Integer.MAX_VALUE leaves the last two parameters effectively unbounded.
        int maxNum = Integer.MAX_VALUE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the third argument is a twelfth of the budget; for example, a 48
            // MB budget gives 4 MB.
            return new MemoryCacheParams(
                    maxMemory,
                    128,
                    maxMemory / 12,
                    maxNum,
                    maxNum);
        }

        // Before KitKat the entry count is 256 and the third argument is an eighth of the budget;
        // for example, 6 MB gives 786432 bytes.
        return new MemoryCacheParams(
                maxMemory,
                256,
                maxMemory / 8,
                maxNum,
                maxNum);
    }

    /**
     * Gets the max cache size.
     *
     * @return the max cache size.
     */
    private int getMaxCacheSize() {
        // getMemoryClass reports megabytes, and this line converts them to bytes; for example, 256
        // becomes 268435456.
        final int memClassBytes = mActivityManager.getMemoryClass() * 1024 * 1024;
        int maxSize = Math.min(memClassBytes, Integer.MAX_VALUE);

        int smallMem = 32;
        // Below 32 MB the budget is 4 MB (32 / 8 = 4), and from 32 up to 64 MB it is 6 MB. Above
        // that it is a quarter; for example, 192 MB gives 48 MB.
        if (maxSize < smallMem * 1024 * 1024) {
            return smallMem / 8 * 1024 * 1024;
        } else if (maxSize < 64 * 1024 * 1024) {
            return 6 * 1024 * 1024;
        } else {
            return maxSize / 4;
        }
    }


}
