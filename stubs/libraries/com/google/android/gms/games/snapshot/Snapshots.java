// Stand-in for Google Play services (not served by any registry): the saved games of the local
// account, in memory. STORE maps a unique name to the committed snapshot (metadata and bytes), in
// order of first commit. open gives a copy of the stored snapshot; a missing one is created empty
// when asked to (stored only once committed), else STATUS_SNAPSHOT_NOT_FOUND. One device makes no
// conflicts, so the resolution policy is not used. commitAndClose stores the bytes with the
// device name (Build.MODEL) and time of the commit, and closes the contents (committing closed
// contents answers STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE); discardAndClose closes them without
// storing. The snapshot id is "local:<unique name>".
// The saved-games screen is a plain intent with the action
// "com.google.android.gms.games.SAVED_GAMES_SCREEN" and the extras "title", "allowAddButton",
// "allowDelete" and "maxSnapshots".
package com.google.android.gms.games.snapshot;

import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play services reaches Snapshots as an interface through Games.Snapshots and keeps saves
 * on its servers. This stub keeps them only in the static STORE, so every instance shares them and
 * they last only as long as the process does.
 */
public final class Snapshots {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    public static final Map<String, Snapshot> STORE = new LinkedHashMap<String, Snapshot>();

    private static final String ACTION_SAVED_GAMES = "com.google.android.gms.games.SAVED_GAMES_SCREEN";

    public static final class OpenSnapshotResult {
        private final Status mStatus;
        private final Snapshot mSnapshot;

        private OpenSnapshotResult(Status status, Snapshot snapshot) {
            mStatus = status;
            mSnapshot = snapshot;
        }

        public Status getStatus() {
            return mStatus;
        }

        public Snapshot getSnapshot() {
            return mSnapshot;
        }
    }

    public static final class CommitSnapshotResult {
        private final Status mStatus;

        private CommitSnapshotResult(Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }
    }

    public static final class DeleteSnapshotResult {
        private final Status mStatus;

        private DeleteSnapshotResult(Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }
    }

    public static final class LoadSnapshotsResult {
        private final Status mStatus;
        private final SnapshotMetadataBuffer mSnapshots;

        private LoadSnapshotsResult(Status status, SnapshotMetadataBuffer snapshots) {
            mStatus = status;
            mSnapshots = snapshots;
        }

        public Status getStatus() {
            return mStatus;
        }

        public SnapshotMetadataBuffer getSnapshots() {
            return mSnapshots;
        }
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound,
            int conflictPolicy) {
        int code = GamesStatusCodes.STATUS_OK;
        Snapshot snapshot = null;
        Snapshot stored = STORE.get(fileName);
        if (!client.isConnected()) {
            code = GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED;
        } else if (stored != null) {
            snapshot = new Snapshot(stored.getMetadata(), stored.getSnapshotContents().bytes());
        } else if (createIfNotFound) {
            snapshot = new Snapshot(metadata(fileName, ""), new byte[0]);
        } else {
            code = GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND;
        }
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(new Status(code), snapshot));
    }

    /**
     * metadataChange is ignored here, while Google Play services applies the description and other
     * fields it carries.
     */
    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot,
            SnapshotMetadataChange metadataChange) {
        int code = GamesStatusCodes.STATUS_OK;
        SnapshotContents contents = snapshot.getSnapshotContents();
        if (!client.isConnected()) {
            code = GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED;
        } else if (contents.isClosed()) {
            code = GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE;
        } else {
            SnapshotMetadata old = snapshot.getMetadata();
            STORE.put(old.getUniqueName(), new Snapshot(metadata(old.getUniqueName(), old.getDescription()),
                    contents.bytes()));
            contents.close();
        }
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(new Status(code)));
    }

    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        snapshot.getSnapshotContents().close();
    }

    public PendingResult<DeleteSnapshotResult> delete(GoogleApiClient client, SnapshotMetadata metadata) {
        int code = GamesStatusCodes.STATUS_OK;
        if (!client.isConnected()) {
            code = GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED;
        } else if (STORE.remove(metadata.getUniqueName()) == null) {
            code = GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND;
        }
        return new PendingResult<DeleteSnapshotResult>(new DeleteSnapshotResult(new Status(code)));
    }

    /**
     * forceReload is ignored: the list always comes from STORE, while Google Play services uses it
     * to skip its local cache.
     */
    public PendingResult<LoadSnapshotsResult> load(GoogleApiClient client, boolean forceReload) {
        if (!client.isConnected()) {
            return new PendingResult<LoadSnapshotsResult>(new LoadSnapshotsResult(
                    new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED), null));
        }
        List<SnapshotMetadata> metadata = new ArrayList<SnapshotMetadata>();
        for (Snapshot snapshot : STORE.values()) {
            metadata.add(snapshot.getMetadata());
        }
        return new PendingResult<LoadSnapshotsResult>(new LoadSnapshotsResult(
                new Status(GamesStatusCodes.STATUS_OK), new SnapshotMetadataBuffer(metadata)));
    }

    public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton,
            boolean allowDelete, int maxSnapshots) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        return new Intent(ACTION_SAVED_GAMES)
                .putExtra("title", title)
                .putExtra("allowAddButton", allowAddButton)
                .putExtra("allowDelete", allowDelete)
                .putExtra("maxSnapshots", maxSnapshots);
    }

    private static SnapshotMetadata metadata(String uniqueName, String description) {
        return new SnapshotMetadata(uniqueName, "local:" + uniqueName, description, Build.MODEL,
                System.currentTimeMillis());
    }
}
