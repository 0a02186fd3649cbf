/*
 * An empty Parcelable: writeToParcel writes nothing and CREATOR builds a fresh instance without
 * reading the parcel, so no state survives a parcel round trip.
 */
package com.mivorio.dev898163.app1027278;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {

        @Override
        public final AudioItem createFromParcel(final Parcel parcel) {
            return new AudioItem();
        }

        @Override
        public final AudioItem[] newArray(final int size) {
            return new AudioItem[size];
        }
    };

    /**
     * Private, so new instances come only from CREATOR.
     */
    private AudioItem() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
    }
}
