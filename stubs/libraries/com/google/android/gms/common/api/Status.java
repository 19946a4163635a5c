// Stand-in for Google Play services (not served by any registry): a status code, with the values
// of GamesStatusCodes.
package com.google.android.gms.common.api;

public class Status {
    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
