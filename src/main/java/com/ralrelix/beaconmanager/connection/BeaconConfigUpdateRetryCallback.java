package com.ralrelix.beaconmanager.connection;

import c.l;

import com.ralrelix.beaconmanager.networking.BeaconUpdateConfigurationResponse;

/**
 * Behaves exactly like BeaconConfigUpdateCallback, so the listener cannot tell which of the two
 * reported.
 */
final class BeaconConfigUpdateRetryCallback implements c.d<BeaconUpdateConfigurationResponse>
{
    final ApiClient apiClient;

    BeaconConfigUpdateRetryCallback(ApiClient apiClient)
    {
        this.apiClient = apiClient;
    }

    @Override
    public final void a(l<BeaconUpdateConfigurationResponse> response)
    {
        if (response.a.a())
        {
            // The action string is passed through unchanged, the same as on a first attempt.
            apiClient.listener.onAction(response.b.getAction());
        }
        else
        {
            apiClient.listener.onError("Server Error: Unable to update server after successful beacon update.");
        }
    }

    @Override
    public final void a(Throwable t)
    {
        apiClient.listener.onError("Error trying to reach server: " + t.getMessage());
    }
}
