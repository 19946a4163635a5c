// Stand-in for the Fyber SDK (not served by any registry): keeps the download and precaching state
// in memory; nothing is downloaded.
package com.fyber.cache;

import android.content.Context;

public class CacheManager {
    private static boolean sDownloadsPaused;
    private static boolean sPrecaching;

    public static void pauseDownloads(Context context) {
        sDownloadsPaused = true;
    }

    public static void resumeDownloads(Context context) {
        sDownloadsPaused = false;
    }

    public static void startPrecaching(Context context) {
        sPrecaching = !sDownloadsPaused;
    }
}
