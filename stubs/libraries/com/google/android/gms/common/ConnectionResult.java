// Stand-in for Google Play services (not served by any registry): the outcome of a failed
// connection. The stand-in's own connect never fails, so only a test builds one. Only
// SIGN_IN_REQUIRED has a resolution: starting it opens the sign-in screen, a plain intent with the
// action "com.google.android.gms.common.SIGN_IN_SCREEN", started for result.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private static final String ACTION_SIGN_IN = "com.google.android.gms.common.SIGN_IN_SCREEN";

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mErrorCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            throw new IntentSender.SendIntentException("No resolution for error " + mErrorCode);
        }
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
    }
}
