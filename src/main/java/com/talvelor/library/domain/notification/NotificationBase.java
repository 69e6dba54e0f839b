/*
 * Supplies the natural ordering for notification entries, so sorted collections can hold real
 * notifications and placeholder entries together.
 */
package com.talvelor.library.domain.notification;

public abstract class NotificationBase implements Comparable<NotificationBase> {
    // Newer notifications sort first; placeholders compare as equal.
    @Override
    public int compareTo(NotificationBase o) {
        if (o instanceof NotificationPlaceholder) {
            return 0;
        }
        // Compares the other's date against this one's, which reverses ascending order; a receiver
        // that is not a BaseNotification throws ClassCastException, and a null date throws
        // NullPointerException.
        return o instanceof BaseNotification ?
                ((BaseNotification) o).date.compareTo(((BaseNotification) this).date) : 0;
    }
}
