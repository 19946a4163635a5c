// Stand-in for the game's native engine (not part of this repository): the state shared by the
// bridge shadows. It records every call from Java in order, keeps the engine state, hands out the
// platform pointers, keeps the configured surface size and holds what the engine would request
// (set by the device's part; default nothing requested).
package nativeengine;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeEngine {
    public static volatile String state = "NONE";
    public static final AtomicInteger frames = new AtomicInteger();

    public static volatile boolean accelerometerRequested, gyroscopeRequested, headingRequested, locationRequested;
    public static volatile float locationAccuracy, locationDistanceFilter;

    private static final List<String> sCalls = new ArrayList<>();

    // engine and platform state, kept by the shadows in this package:
    static long sNextPlatform = 0x1000;
    static volatile boolean sPaused, sSuspended;
    static int sGlEsVersion;
    static int sWidth, sHeight;

    public static synchronized void record(String name, Object... args) {
        StringBuilder entry = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0)
                entry.append(',');
            Object a = args[i];
            if (a instanceof byte[])
                entry.append(new String((byte[]) a, StandardCharsets.UTF_8));
            else if (a instanceof String[])
                entry.append(Arrays.toString((String[]) a));
            else if (a instanceof float[])
                entry.append(Arrays.toString((float[]) a));
            else if (a instanceof long[])
                entry.append(Arrays.toString((long[]) a));
            else
                entry.append(String.valueOf(a));
        }
        sCalls.add(entry.append(')').toString());
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(sCalls);
    }

    public static synchronized List<String> calls(String name) {
        List<String> result = new ArrayList<>();
        for (String c : sCalls)
            if (c.startsWith(name + "("))
                result.add(c);
        return result;
    }

    public static synchronized String last(String name) {
        List<String> named = calls(name);
        return named.isEmpty() ? null : named.get(named.size() - 1);
    }

    public static synchronized void reset() {
        sCalls.clear();
        state = "NONE";
        frames.set(0);
        accelerometerRequested = gyroscopeRequested = headingRequested = locationRequested = false;
        locationAccuracy = locationDistanceFilter = 0;
        sNextPlatform = 0x1000;
        sPaused = sSuspended = false;
        sGlEsVersion = 0;
        sWidth = sHeight = 0;
    }

    // engine running state after a pause/continue/suspend/resume:
    static synchronized void setRunState(boolean paused, boolean suspended) {
        sPaused = paused;
        sSuspended = suspended;
        state = suspended ? "SUSPENDED" : paused ? "PAUSED" : "RUNNING";
    }
}
