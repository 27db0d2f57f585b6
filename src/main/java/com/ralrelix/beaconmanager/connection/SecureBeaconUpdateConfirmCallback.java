package com.ralrelix.beaconmanager.connection;

import c.d;
import c.l;

import com.ralrelix.beaconmanager.networking.SecureBeaconUpdateResponse;

/**
 * Results go to onSecureBeaconUpdateConfirmed. A false check becomes onUpdateRejected, the same
 * call the unconfirmed step uses.
 */
final class SecureBeaconUpdateConfirmCallback implements d<SecureBeaconUpdateResponse>
{
    final ApiClient apiClient;

    SecureBeaconUpdateConfirmCallback(ApiClient apiClient)
    {
        this.apiClient = apiClient;
    }

    @Override
    public final void a(l<SecureBeaconUpdateResponse> response)
    {
        if (response.a.a())
        {
            apiClient.listener.onSecureBeaconUpdateConfirmed(response.b);
        }
        else
        {
            apiClient.listener.onUpdateRejected();
        }
    }

    @Override
    public final void a(Throwable t)
    {
        apiClient.listener.onError("Error trying to reach server: " +t.getMessage());
    }
}
