package com.ralrelix.beaconmanager.connection;

import c.l;

import com.ralrelix.beaconmanager.networking.BeaconUpdateConfigurationResponse;

/**
 * Passes the action string from the response body to onAction unchanged.
 */
final class BeaconConfigUpdateCallback implements c.d<BeaconUpdateConfigurationResponse>
{
    final ApiClient apiClient;

    BeaconConfigUpdateCallback(ApiClient apiClient)
    {
        this.apiClient = apiClient;
    }

    @Override
    public final void a(l<BeaconUpdateConfigurationResponse> response)
    {
        if (response.a.a())
        {
            apiClient.listener.onAction(response.b.getAction());
        }
        else
        {
            // The wording assumes the beacon itself was already updated; only the server step is
            // reported as failing.
            apiClient.listener.onError("Server Error: Unable to update server after successful beacon update.");
        }
    }

    @Override
    public final void a(Throwable t)
    {
        apiClient.listener.onError("Error trying to reach server: " + t.getMessage());
    }
}
