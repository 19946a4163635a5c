// Stand-in for Google Play services (not served by any registry): a saved game, its metadata and
// its contents.
package com.google.android.gms.games.snapshot;

public final class Snapshot {
    private final SnapshotMetadata mMetadata;
    private final SnapshotContents mContents;

    Snapshot(SnapshotMetadata metadata, byte[] bytes) {
        mMetadata = metadata;
        mContents = new SnapshotContents(bytes);
    }

    public SnapshotMetadata getMetadata() {
        return mMetadata;
    }

    public SnapshotContents getSnapshotContents() {
        return mContents;
    }
}
