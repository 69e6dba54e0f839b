/*
 * Describes a general notification from another app, adding an id, tag, key and an optional remote
 * action (result key plus PendingIntent) to the base fields. The key identifies the notification.
 * When the platform supports notification keys, the caller's key is kept; otherwise the key is
 * built from package, tag and id. Parcelling extends the base layout: the extra fields are written
 * after super.writeToParcel and read after super(in), in the same order.
 */
package com.talvelor.library.domain.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.talvelor.library.util.AndroidVersions;

public final class Notification extends BaseNotification implements Parcelable {

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
    private final String TAG = Notification.class.getSimpleName();
    public final int id;
    public final String tag;
    public final String remoteActionResultKey;
    public final PendingIntent remoteActionPendingIntent;
    public final String key;

    protected Notification(Parcel in) {
        super(in);
        id = in.readInt();
        tag = in.readString();
        key = in.readString();
        remoteActionResultKey = in.readString();
        remoteActionPendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    }

    public Notification(Long date, byte[] imageByteArray, String title, String text, String packageName,
                        PendingIntent pendingIntent, boolean isSecure, int id, String tag, String key,
                        String appName, String remoteActionResultKey,
                        PendingIntent remoteActionPendingIntent) {
        super(date, imageByteArray, title, text, packageName, pendingIntent, isSecure, appName);
        this.id = id;
        this.tag = tag;
        this.remoteActionResultKey = remoteActionResultKey;
        this.remoteActionPendingIntent = remoteActionPendingIntent;
        // Example: package "com.example.app", tag null and id 7 give "com.example.app tagNull 7";
        // with tag "msg" the key becomes "com.example.app msg 7".
        if (AndroidVersions.supportsNotificationKeys()) {
            this.key = key;
        } else {
            if (tag != null) {
                this.key = packageName + " " + tag + " " + id;
            } else {
                this.key = packageName + " " + "tagNull" + " " + id;
            }
        }

        // Logs the resulting key at error level on every construction, whichever branch produced
        // it.
        Log.e(TAG, packageName + " " + "key: " + this.key);
    }


    /**
     * Always returns null; the image bytes stay in imageByteArray.
     */
    public Bitmap getIcon() {
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor's order: id, tag, key, remote result key, then the
        // remote PendingIntent.
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(tag);
        dest.writeString(key);
        dest.writeString(remoteActionResultKey);
        dest.writeParcelable(remoteActionPendingIntent, 0);
    }
}
