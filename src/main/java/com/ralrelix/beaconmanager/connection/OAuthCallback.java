/*
 * Handles the reply to an authentication call. A 2xx reply passes the token response to
 * onAuthenticated. Any other status reports an invalid token, and a transport failure reports the
 * exception message through onError. It is public so code outside this package can build it.
 */
package com.ralrelix.beaconmanager.connection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.ralrelix.beaconmanager.networking.OAuthResponse;

public final class OAuthCallback implements Callback<OAuthResponse>
{
    /**
     * Read for its listener, which is package-private to ApiClient's package.
     */
    final ApiClient apiClient;

    public OAuthCallback(ApiClient apiClient)
    {
        this.apiClient = apiClient;
    }

    @Override
    public final void onResponse(Call<OAuthResponse> call, Response<OAuthResponse> response)
    {
        if (response.isSuccessful())
        {
            apiClient.listener.onAuthenticated(response.body());
        }
        else
        {
            apiClient.listener.onError("Invalid authentication token. Remove the app and reinstall.");
        }
    }

    @Override
    public final void onFailure(Call<OAuthResponse> call, Throwable t)
    {
        apiClient.listener.onError("Error trying to reach server: " + t.getMessage());
    }
}
