/*
 * Carries a list of string keys between processes as a Parcelable. writeToParcel writes the list
 * as one string list, and CREATOR rebuilds the object through the protected constructor with
 * createStringArrayList. Both sides must keep this same single-field layout.
 */
package com.talvelor.library.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NotificationRequestBundle implements Parcelable {
    public final List<String> keys;

    public NotificationRequestBundle(List<String> keys) {
        this.keys = keys;

        for (String key : keys) {
        }
    }

    @Override
    public int describeContents() {
        // Zero, since only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringList(keys);
    }

    public static final Parcelable.Creator<NotificationRequestBundle> CREATOR
            = new Parcelable.Creator<NotificationRequestBundle>() {

        private NotificationRequestBundle createBundle(Parcel parcel) {
            return new NotificationRequestBundle(parcel);
        }

        private NotificationRequestBundle[] newBundleArray(int size) {
            return new NotificationRequestBundle[size];
        }

        @Override
        public NotificationRequestBundle createFromParcel(Parcel parcel) {
            return createBundle(parcel);
        }

        @Override
        public NotificationRequestBundle[] newArray(int size) {
            return newBundleArray(size);
        }
    };

    protected NotificationRequestBundle(Parcel parcel) {
        // Restores a new ArrayList from the parcel, not the list the sender passed in.
        keys = parcel.createStringArrayList();
    }

}
