// Stand-in for the Fyber SDK (not served by any registry): the logging switch has no effect.
package com.fyber.utils;

public class FyberLogger {
    public static void enableLogging(boolean enable) {
    }
}
