// Stand-in for the Fyber SDK (not served by any registry): nothing is downloaded or precached.
package com.fyber.cache;

import android.content.Context;

public class CacheManager {
    public static void pauseDownloads(Context context) {
    }

    public static void resumeDownloads(Context context) {
    }

    public static void startPrecaching(Context context) {
    }
}
