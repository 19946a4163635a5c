// Stand-in for Google Play services (not served by any registry): result codes of the games
// screens, with the values the real API documents. RESULT_SIGN_OUT is the code a games screen
// returns when the player signed out there (documented as 10001, RESULT_RECONNECT_REQUIRED).
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_SIGN_OUT = 10001;
    public static final int RESULT_SIGN_IN_FAILED = 10002;
    public static final int RESULT_LICENSE_FAILED = 10003;
    public static final int RESULT_APP_MISCONFIGURED = 10004;

    private GamesActivityResultCodes() {
    }
}
