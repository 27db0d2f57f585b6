/*
 * Single-method contract that receives the scheduled communications found due and may throw any
 * exception back to its caller.
 */
package com.ralrelix.internal.communication.services;

import java.util.List;

/**
 * Delivers scheduled communications once they are due.
 */
public interface CommunicationDispatcher {
    void dispatch(List<ScheduledCommunication> due) throws Exception;
}
