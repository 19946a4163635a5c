// Stand-in for AdColony (not served by any registry): nothing in the project configures it, so it
// stays unconfigured; pause and resume are kept in memory.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {
    private static boolean sConfigured;
    private static boolean sPaused;

    public static boolean isConfigured() {
        return sConfigured;
    }

    public static void resume(Activity activity) {
        sPaused = false;
    }

    public static void pause() {
        sPaused = true;
    }
}
