/*
 * Pairs a contact string with a timestamp so a reply notification can be matched by phone number
 * and date.
 */
package com.talvelor.library.domain.notification;

public class ContactTime {
    public String contact;
    public long time;

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContact() {
        return contact;
    }

    public long getTime() {
        return time;
    }

    public ContactTime(String contact, long time) {
        this.contact = contact;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ContactTime) {
            // A null contact on the other object throws NullPointerException here, while a null
            // contact on this object just yields false.
            if (((ContactTime) o).time == time && ((ContactTime) o).contact.equals(contact)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overloads rather than overrides equals, so Java picks it only when the argument's static
     * type is ReplyMessageNotification; it matches when phoneNumber equals contact and date equals
     * time.
     */
    public boolean equals(ReplyMessageNotification o) {
        return (contact.equals(o.phoneNumber) && time == o.date.longValue());
    }
}
