/*
 * Handles the reply to a secure configuration status update, with the same branches as
 * BeaconConfigUpdateCallback. A 2xx status passes the body's action string to onAction. Any other
 * status reports that the server could not be updated after the beacon was. A call that cannot
 * complete reports the exception message through onError.
 */
package com.ralrelix.beaconmanager.connection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.ralrelix.beaconmanager.networking.BeaconUpdateConfigurationResponse;

final class BeaconConfigUpdateRetryCallback implements Callback<BeaconUpdateConfigurationResponse>
{
    /**
     * Kept only to reach its package-private listener.
     */
    final ApiClient apiClient;

    BeaconConfigUpdateRetryCallback(ApiClient apiClient)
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
