/*
 * Represents a message notification that can be answered, carrying the sender's phone number along
 * with an id, tag and key. The key follows the same rule as general notifications: the caller's
 * key when the platform supports notification keys, otherwise one composed from package, tag and
 * id. Its parcel layout is the base layout followed by phone number, id, tag and key, and the
 * protected constructor reads them back in that order. ContactTime can match it by phone number
 * and date.
 */
package com.talvelor.library.domain.notification;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.talvelor.library.util.AndroidVersions;

public class ReplyMessageNotification extends BaseNotification implements Parcelable {
    public static final Creator<ReplyMessageNotification> CREATOR = new Creator<ReplyMessageNotification>() {
        @Override
        public ReplyMessageNotification createFromParcel(Parcel in) {
            return new ReplyMessageNotification(in);
        }

        @Override
        public ReplyMessageNotification[] newArray(int size) {
            return new ReplyMessageNotification[size];
        }
    };
    public final String phoneNumber;
    public final int id;
    public final String tag;
    public final String key;

    public ReplyMessageNotification(Long date, byte[] imageByteArray, String title,
                                    String text, String packageName,
                                    PendingIntent pendingIntent, boolean isSecure, int id, String tag, String key, String appName,
                                    String phoneNumber) {
        super(date, imageByteArray, title, text, packageName, pendingIntent, isSecure, appName);
        this.phoneNumber = phoneNumber;
        this.id = id;
        this.tag = tag;

        // Example: package "com.example.sms", tag null and id 2 give the key "com.example.sms
        // tagNull 2".
        if (AndroidVersions.supportsNotificationKeys()) {
            this.key = key;
        } else {
            if (tag != null) {
                this.key = packageName + " " + tag + " " + id;
            } else {
                this.key = packageName + " " + "tagNull" + " " + id;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The subclass fields follow the base fields; reordering them here without the same change
        // in the Parcel constructor would shift every read.
        super.writeToParcel(dest, flags);
        dest.writeString(phoneNumber);
        dest.writeInt(id);
        dest.writeString(tag);
        dest.writeString(key);
    }

    protected ReplyMessageNotification(Parcel in) {
        super(in);
        phoneNumber = in.readString();
        id = in.readInt();
        tag = in.readString();
        key = in.readString();
    }
}
