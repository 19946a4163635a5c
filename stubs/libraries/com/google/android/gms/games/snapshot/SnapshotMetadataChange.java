// Stand-in for Google Play services (not served by any registry): a change to a saved game's
// metadata. The code only builds empty changes, so it carries nothing: a commit keeps the
// description and sets the device name and time of the commit.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    private SnapshotMetadataChange() {
    }

    public static final class Builder {
        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
