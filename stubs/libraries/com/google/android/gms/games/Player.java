// Stand-in for Google Play services (not served by any registry): the local player signed in on
// this device.
package com.google.android.gms.games;

public final class Player {
    private final String mPlayerId;
    private final String mDisplayName;
    private final String mTitle;

    Player(String playerId, String displayName, String title) {
        mPlayerId = playerId;
        mDisplayName = displayName;
        mTitle = title;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getTitle() {
        return mTitle;
    }
}
