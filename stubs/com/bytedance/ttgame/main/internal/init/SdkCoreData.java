// Stand-in for the outside SDK core, which no registry serves: only the memory level, the last trim
// level that the app reported through ComponentCallbacks2 (0 until one arrives).
package com.bytedance.ttgame.main.internal.init;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public class SdkCoreData implements ComponentCallbacks2 {
    private static final SdkCoreData INSTANCE = new SdkCoreData();
    private volatile int memoryLevel;

    public static SdkCoreData getInstance() {
        return INSTANCE;
    }

    public int getMemoryLevel() {
        return memoryLevel;
    }

    @Override
    public void onTrimMemory(int level) {
        memoryLevel = level;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
