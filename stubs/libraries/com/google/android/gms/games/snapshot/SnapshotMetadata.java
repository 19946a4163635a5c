// Stand-in for Google Play services (not served by any registry): the metadata of a saved game.
// It is Parcelable so that a saved-games screen result can carry it as an intent extra.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Google Play services makes SnapshotMetadata an interface with further fields such as cover image
 * and played time; this stub is a final class with five values, parcelled in declaration order.
 */
public final class SnapshotMetadata implements Parcelable {
    private final String mUniqueName;
    private final String mSnapshotId;
    private final String mDescription;
    private final String mDeviceName;
    private final long mLastModifiedTimestamp;

    SnapshotMetadata(String uniqueName, String snapshotId, String description, String deviceName,
            long lastModifiedTimestamp) {
        mUniqueName = uniqueName;
        mSnapshotId = snapshotId;
        mDescription = description;
        mDeviceName = deviceName;
        mLastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getUniqueName() {
        return mUniqueName;
    }

    public String getSnapshotId() {
        return mSnapshotId;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public long getLastModifiedTimestamp() {
        return mLastModifiedTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mUniqueName);
        out.writeString(mSnapshotId);
        out.writeString(mDescription);
        out.writeString(mDeviceName);
        out.writeLong(mLastModifiedTimestamp);
    }

    public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel in) {
            return new SnapshotMetadata(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readLong());
        }

        @Override
        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };
}
