/*
 * Holds the shared fields of a captured notification and carries them through an Android Parcel;
 * subclasses append their own fields after these. The Parcel constructor reads in exactly the
 * order writeToParcel writes, so a field added to one must be added at the same position in the
 * other. Identity rests on the date alone, so collections treat two notifications with the same
 * timestamp as one entry. A mutable count starts at 1, and callers adjust it through
 * incrementCount and decrementCount.
 */
package com.talvelor.library.domain.notification;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseNotification extends NotificationBase implements Parcelable {
    public final String title;
    public final String text;
    public final String appName;
    public final byte[] imageByteArray;
    public final Long date;
    public final String packageName;
    public final PendingIntent pendingIntent;
    public final boolean isSecure;
    /**
     * Starts at 1 for a freshly built object; the Parcel constructor overwrites it with the
     * written value, so the count survives a round trip.
     */
    protected int count = 1;

    protected BaseNotification(Parcel in) {
        imageByteArray = in.createByteArray();
        title = in.readString();
        text = in.readString();
        // readValue pairs with writeValue below, which records a type tag, so a null date can be
        // written and read back.
        date = (Long) in.readValue(Long.class.getClassLoader());
        packageName = in.readString();
        appName = in.readString();
        pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        isSecure = in.readByte() != 0;
        count = in.readInt();
    }

    public BaseNotification(Long date, byte[] imageByteArray, String title, String text, String packageName,
                            PendingIntent pendingIntent, boolean isSecure, String appName) {
        this.date = date;
        this.imageByteArray = imageByteArray;
        this.title = title;
        this.text = text;
        this.packageName = packageName;
        this.pendingIntent = pendingIntent;
        this.isSecure = isSecure;
        this.appName = appName;
    }

    /**
     * Adds n, so a negative n lowers the count; no lower bound is kept.
     */
    public void incrementCount(int n) {
        count += n;
    }

    public int getCount() {
        return count;
    }

    public void decrementCount() {
        count -= 1;
    }

    /**
     * Only the date is compared, so a CallNotification and an SmsNotification with equal dates are
     * equal; a null date on the other object throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BaseNotification)) {
            return false;
        }
        BaseNotification otherBaseNotification = (BaseNotification) o;
        return otherBaseNotification.date.equals(date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    public abstract String getTitle();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(imageByteArray);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeValue(date);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeParcelable(pendingIntent, 0);
        dest.writeByte((byte) (isSecure ? 1 : 0));
        dest.writeInt(count);
    }
}
