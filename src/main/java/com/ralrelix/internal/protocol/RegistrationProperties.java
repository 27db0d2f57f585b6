/*
 * Holds the user id, the application instance identifier and the receiver UUID, which the
 * PersistenceStore saves as JSON under "Registration_Properties". Each value stays null unless the
 * JSON it was read from contains it.
 */
package com.ralrelix.internal.protocol;

/**
 * What the registration endpoint returns for this app instance.
 */
public class RegistrationProperties {
    private String userId;
    private String applicationInstanceIdentifier;
    private String receiverUUID;

    public String getUserId() {
        return userId;
    }

    public String getApplicationInstanceIdentifier() {
        return applicationInstanceIdentifier;
    }

    public String getReceiverUUID() {
        return receiverUUID;
    }
}
