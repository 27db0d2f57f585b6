package com.ralrelix.beaconmanager.connection;

import c.d;
import c.l;

import com.ralrelix.beaconmanager.networking.SecureBeaconUpdateResponse;

/**
 * Same shape as the confirm callback, but results go to onSecureBeaconUpdate. A false check
 * becomes onUpdateRejected with no details.
 */
final class SecureBeaconUpdateCallback implements d<SecureBeaconUpdateResponse>
{
    final ApiClient apiClient;

    SecureBeaconUpdateCallback(ApiClient apiClient)
    {
        this.apiClient = apiClient;
    }


    @Override
    public final void a(l<SecureBeaconUpdateResponse> response)
    {
        if (response.a.a())
        {
            apiClient.listener.onSecureBeaconUpdate(response.b);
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
