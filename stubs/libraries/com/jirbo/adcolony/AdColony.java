// Stand-in for AdColony (not served by any registry): nothing in the project configures it, so it
// stays unconfigured unless test code sets sConfigured; pause and resume are kept in sPaused.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {
    public static volatile boolean sConfigured;
    public static volatile boolean sPaused;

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
