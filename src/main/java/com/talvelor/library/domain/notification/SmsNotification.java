/*
 * Represents an SMS notification without an image, whose title is prefixed by its grouped count.
 * Like the call variant it adds no fields, so parcelling is the base layout alone, and its CREATOR
 * rebuilds it through the protected Parcel constructor.
 */
package com.talvelor.library.domain.notification;

import android.app.PendingIntent;
import android.os.Parcel;

public final class SmsNotification extends BaseNotification {

    public static final Creator<SmsNotification> CREATOR = new Creator<SmsNotification>() {
        @Override
        public SmsNotification createFromParcel(Parcel in) {
            return new SmsNotification(in);
        }

        @Override
        public SmsNotification[] newArray(int size) {
            return new SmsNotification[size];
        }
    };

    /**
     * Sends a null image to the base, replaces the default count with the given one, and does not
     * store resId.
     */
    public SmsNotification(Long date, int resId, String title, String text, String packageName,
                           PendingIntent pendingIntent, boolean isSecure, int count, String appName) {
        super(date, null, title, text, packageName, pendingIntent, isSecure, appName);
        this.count = count;
    }

    @Override
    public String getTitle() {
        // Count 2 and title "Inbox" give "(2) Inbox"; after decrementCount, the same object shows
        // "(1) Inbox".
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

    protected SmsNotification(Parcel in) {
        super(in);
    }
}
