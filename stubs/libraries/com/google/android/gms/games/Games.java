// Stand-in for Google Play services (not served by any registry): the games entry points. The
// account lives in memory on the device and outlives any one client: achievements in
// Achievements.STORE and saved games in Snapshots.STORE; resetAccount() empties both (for tests).
// A call on a client that is not connected fails with STATUS_CLIENT_RECONNECT_REQUIRED (or gives
// no player) instead of throwing. signOut disconnects the client; the account stays.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final Achievements Achievements = new Achievements();
    public static final Snapshots Snapshots = new Snapshots();

    private static final Player sLocalPlayer = new Player("local_player", "Local Player", "Newcomer");

    private Games() {
    }

    // The stand-in shows no connecting popup, so the option is accepted and not kept.
    public static final class GamesOptions {
        private GamesOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private Builder() {
            }

            public Builder setShowConnectingPopup(boolean showConnectingPopup, int gravity) {
                return this;
            }

            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    public static final class Players {
        private Players() {
        }

        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? sLocalPlayer : null;
        }
    }

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        if (!client.isConnected()) {
            return new PendingResult<Status>(new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED));
        }
        client.disconnect();
        return new PendingResult<Status>(new Status(GamesStatusCodes.STATUS_OK));
    }

    public static void resetAccount() {
        com.google.android.gms.games.achievement.Achievements.STORE.clear();
        com.google.android.gms.games.snapshot.Snapshots.STORE.clear();
    }
}
