// Stand-in for Google Play services (not served by any registry): games status codes, with the
// values the real API documents; getStatusString gives the constant's name, or null for a code
// not listed here.
package com.google.android.gms.games;

/**
 * Holds only some of the constants of Play services' GamesStatusCodes, which defines many more,
 * such as its network and multiplayer codes; any code left out here has no constant, and
 * getStatusString returns null for it.
 */
public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_INTERNAL_ERROR = 1;
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
    public static final int STATUS_INTERRUPTED = 14;
    public static final int STATUS_TIMEOUT = 15;
    public static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
    public static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;
    public static final int STATUS_ACHIEVEMENT_UNLOCKED = 3003;
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    public static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 4002;
    public static final int STATUS_SNAPSHOT_COMMIT_FAILED = 4003;
    public static final int STATUS_SNAPSHOT_CONFLICT = 4004;
    public static final int STATUS_SNAPSHOT_FOLDER_UNAVAILABLE = 4005;

    private GamesStatusCodes() {
    }

    public static String getStatusString(int statusCode) {
        switch (statusCode) {
            case STATUS_OK: return "STATUS_OK";
            case STATUS_INTERNAL_ERROR: return "STATUS_INTERNAL_ERROR";
            case STATUS_CLIENT_RECONNECT_REQUIRED: return "STATUS_CLIENT_RECONNECT_REQUIRED";
            case STATUS_INTERRUPTED: return "STATUS_INTERRUPTED";
            case STATUS_TIMEOUT: return "STATUS_TIMEOUT";
            case STATUS_ACHIEVEMENT_UNKNOWN: return "STATUS_ACHIEVEMENT_UNKNOWN";
            case STATUS_ACHIEVEMENT_NOT_INCREMENTAL: return "STATUS_ACHIEVEMENT_NOT_INCREMENTAL";
            case STATUS_ACHIEVEMENT_UNLOCKED: return "STATUS_ACHIEVEMENT_UNLOCKED";
            case STATUS_SNAPSHOT_NOT_FOUND: return "STATUS_SNAPSHOT_NOT_FOUND";
            case STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE: return "STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE";
            case STATUS_SNAPSHOT_COMMIT_FAILED: return "STATUS_SNAPSHOT_COMMIT_FAILED";
            case STATUS_SNAPSHOT_CONFLICT: return "STATUS_SNAPSHOT_CONFLICT";
            case STATUS_SNAPSHOT_FOLDER_UNAVAILABLE: return "STATUS_SNAPSHOT_FOLDER_UNAVAILABLE";
            default: return null;
        }
    }
}
