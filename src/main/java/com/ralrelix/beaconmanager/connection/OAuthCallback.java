package com.ralrelix.beaconmanager.connection;

import c.d;
import c.l;

import com.ralrelix.beaconmanager.networking.OAuthResponse;

/**
 * Routes an authentication result to the ApiClient's listener. A false check is reported as an
 * invalid token rather than passed on.
 */
public final class OAuthCallback implements d<OAuthResponse>
{
    final ApiClient apiClient;

    public OAuthCallback(ApiClient apiClient)
    {
        this.apiClient = apiClient;
    }

    @Override
    public final void a(l<OAuthResponse> response)
    {
        if (response.a.a())
        {
            apiClient.listener.onAuthenticated(response.b);
        }
        else
        {
            apiClient.listener.onError("Invalid authentication token. Remove the app and reinstall.");
        }
    }

    @Override
    public final void a(Throwable t)
    {
        // Network failures get the same reachability message as the other callbacks.
        apiClient.listener.onError("Error trying to reach server: " + t.getMessage());
    }
}
