/*
 * Represents a call notification that carries no image and shows its grouped count in the title.
 * It adds no fields, so parcelling is the base layout alone, and its CREATOR rebuilds it through
 * the protected Parcel constructor.
 */
package com.talvelor.library.domain.notification;

import android.app.PendingIntent;
import android.os.Parcel;

public final class CallNotification extends BaseNotification {

    public static final Creator<CallNotification> CREATOR = new Creator<CallNotification>() {
        @Override
        public CallNotification createFromParcel(Parcel in) {
            return new CallNotification(in);
        }

        @Override
        public CallNotification[] newArray(int size) {
            return new CallNotification[size];
        }
    };

    /**
     * Passes a null image to the base, then replaces the default count of 1 with the caller's
     * count; resId is not stored.
     */
    public CallNotification(Long date, int resId, String title, String text, String packageName,
                            PendingIntent pendingIntent, boolean isSecure, int count, String appName) {
        super(date, null, title, text, packageName, pendingIntent, isSecure, appName);
        this.count = count;
    }

    @Override
    public String getTitle() {
        // With count 3 and title "Home", this returns "(3) Home".
        return "(" + count + ") " + title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }

    protected CallNotification(Parcel in) {
        super(in);

    }

}
