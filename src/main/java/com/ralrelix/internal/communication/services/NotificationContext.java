/*
 * One per communication: listeners receive the same AtomicReference from getBuilder, and toEntry
 * takes whatever builder it holds at that moment into a NotificationEntry, so toEntry belongs
 * after the listener calls.
 */
package com.ralrelix.internal.communication.services;

import android.app.Notification;

import com.ralrelix.internal.communication.InternalCommunication;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The notification builder that every listener fills for one communication; it stays empty when no
 * listener sets one.
 */
final class NotificationContext {
    private final InternalCommunication communication;
    private final AtomicReference<Notification.Builder> builder = new AtomicReference<Notification.Builder>();

    NotificationContext(InternalCommunication communication) {
        this.communication = communication;
    }

    AtomicReference<Notification.Builder> getBuilder() {
        return builder;
    }

    NotificationEntry toEntry() {
        // When no listener set a builder, null is passed on as it is.
        return new NotificationEntry(communication, builder.get());
    }
}
