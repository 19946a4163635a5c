// Stand-in for the Fyber SDK (not served by any registry): keeps the logging switch in memory.
package com.fyber.utils;

public class FyberLogger {
    private static boolean sLoggingEnabled;

    public static void enableLogging(boolean enable) {
        sLoggingEnabled = enable;
    }
}
