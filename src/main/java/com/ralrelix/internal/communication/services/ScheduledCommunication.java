/*
 * Pairs a communication with the time it is due; getId returns the communication's identifier, so
 * schedules are keyed the same way communications are.
 */
package com.ralrelix.internal.communication.services;

import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.proguard.Keep;

/**
 * A communication to be delivered at a set time.
 */
public class ScheduledCommunication implements Keep {
    private InternalCommunication communication;
    private long scheduledTime;

    /**
     * Private no-argument constructor, not called in this class; an instance made through it has a
     * null communication, so getId throws until the fields are filled.
     */
    private ScheduledCommunication() {
    }

    public ScheduledCommunication(InternalCommunication communication, long scheduledTime) {
        this.communication = communication;
        this.scheduledTime = scheduledTime;
    }

    public InternalCommunication getCommunication() {
        return communication;
    }

    public long getScheduledTime() {
        return scheduledTime;
    }

    public String getId() {
        return communication.getIdentifier();
    }
}
