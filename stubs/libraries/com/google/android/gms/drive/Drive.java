// Stand-in for Google Play services (not served by any registry): the Drive API name and the
// app-folder scope, which GoogleApiClient.Builder accepts.
package com.google.android.gms.drive;

public final class Drive {
    public static final String API = "Drive.API";
    public static final String SCOPE_APPFOLDER = "https://www.googleapis.com/auth/drive.appdata";

    private Drive() {
    }
}
