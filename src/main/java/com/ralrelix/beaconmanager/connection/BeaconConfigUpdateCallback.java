/*
 * Handles the reply to a plain beacon configuration status update. On a 2xx status it passes the
 * body's action string to the listener's onAction. Any other status reports that the server could
 * not be updated, and a transport failure reports the exception message through onError.
 */
package com.ralrelix.beaconmanager.connection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.ralrelix.beaconmanager.networking.BeaconUpdateConfigurationResponse;

final class BeaconConfigUpdateCallback implements Callback<BeaconUpdateConfigurationResponse>
{
    /**
     * Kept only to reach its package-private listener.
     */
    final ApiClient apiClient;

    BeaconConfigUpdateCallback(ApiClient apiClient)
    {
        this.apiClient = apiClient;
    }

    @Override
    public final void onResponse(Call<BeaconUpdateConfigurationResponse> call, Response<BeaconUpdateConfigurationResponse> response)
    {
        if (response.isSuccessful())
        {
            apiClient.listener.onAction(response.body().getAction());
        }
        else
        {
            apiClient.listener.onError("Server Error: Unable to update server after successful beacon update.");
        }
    }

    @Override
    public final void onFailure(Call<BeaconUpdateConfigurationResponse> call, Throwable t)
    {
        apiClient.listener.onError("Error trying to reach server: " + t.getMessage());
    }
}
