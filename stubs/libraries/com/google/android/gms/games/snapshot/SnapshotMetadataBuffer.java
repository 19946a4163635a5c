// Stand-in for Google Play services (not served by any registry): the saved-game metadata a load
// gave, until release() empties it.
package com.google.android.gms.games.snapshot;

import java.util.List;

public final class SnapshotMetadataBuffer {
    private final List<SnapshotMetadata> mMetadata;

    SnapshotMetadataBuffer(List<SnapshotMetadata> metadata) {
        mMetadata = metadata;
    }

    public int getCount() {
        return mMetadata.size();
    }

    public SnapshotMetadata get(int position) {
        return mMetadata.get(position);
    }

    public void release() {
        mMetadata.clear();
    }
}
