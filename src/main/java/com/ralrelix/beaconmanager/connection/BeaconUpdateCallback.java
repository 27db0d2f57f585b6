package com.ralrelix.beaconmanager.connection;

import c.l;

import com.ralrelix.beaconmanager.networking.BeaconUpdateResponse;

/**
 * Sends an update result to onBeaconUpdated, or to onUpdateRejected when the check fails.
 */
final class BeaconUpdateCallback implements c.d<BeaconUpdateResponse>
{
    final ApiClient apiClient;

    BeaconUpdateCallback(ApiClient apiClient)
    {
        this.apiClient = apiClient;
    }

    @Override
    public final void a(l<BeaconUpdateResponse> response)
    {
        if (response.a.a())
        {
            apiClient.listener.onBeaconUpdated(response.b);
        }
        else
        {
            // The listener gets no details of a rejection, only the call itself.
            apiClient.listener.onUpdateRejected();
        }
    }

    @Override
    public final void a(Throwable t)
    {
        apiClient.listener.onError("Error trying to reach server: " +t.getMessage());
    }
}
