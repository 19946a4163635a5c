// Stand-in for Google Play services (not served by any registry): the bytes of an open saved game.
// After close() (commitAndClose and discardAndClose close too) it neither reads nor writes.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents {
    private byte[] mBytes;
    private boolean mClosed;

    SnapshotContents(byte[] bytes) {
        mBytes = bytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        if (mClosed) {
            return false;
        }
        mBytes = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        if (mClosed) {
            throw new IOException("Snapshot contents are closed");
        }
        return mBytes.clone();
    }

    void close() {
        mClosed = true;
    }

    boolean isClosed() {
        return mClosed;
    }

    byte[] bytes() {
        return mBytes;
    }
}
