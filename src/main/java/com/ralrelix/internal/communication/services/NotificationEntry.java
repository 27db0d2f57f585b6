/*
 * Pairs a communication with the notification builder its listeners filled. The fields are
 * package-private so helpers in this package can read them directly.
 */
package com.ralrelix.internal.communication.services;

import android.app.Notification;

import com.ralrelix.internal.communication.InternalCommunication;

public final class NotificationEntry {
    InternalCommunication communication;
    Notification.Builder builder;

    public NotificationEntry(InternalCommunication communication, Notification.Builder builder) {
        this.communication = communication;
        this.builder = builder;
    }
}
