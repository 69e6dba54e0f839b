/*
 * An empty NotificationBase subclass whose only behaviour is the comparison below.
 */
package com.talvelor.library.domain.notification;

/**
 * A list item without content. It compares as equal to every item, so sorting leaves it where it
 * is.
 */
public class NotificationPlaceholder extends NotificationBase {

    @Override
    public int compareTo(NotificationBase o) {
        return 0;
    }
}
