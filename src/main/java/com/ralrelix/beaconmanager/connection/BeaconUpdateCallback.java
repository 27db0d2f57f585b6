/*
 * Handles the reply to a plain configuration request. A 2xx reply passes the whole body to
 * onBeaconUpdated. Any other status becomes onUpdateRejected rather than an error message, and a
 * transport failure goes to onError with the exception text.
 */
package com.ralrelix.beaconmanager.connection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.ralrelix.beaconmanager.networking.BeaconUpdateResponse;

final class BeaconUpdateCallback implements Callback<BeaconUpdateResponse>
{
    /**
     * Kept only to reach its package-private listener.
     */
    final ApiClient apiClient;

    BeaconUpdateCallback(ApiClient apiClient)
    {
        this.apiClient = apiClient;
    }

    @Override
    public final void onResponse(Call<BeaconUpdateResponse> call, Response<BeaconUpdateResponse> response)
    {
        if (response.isSuccessful())
        {
            apiClient.listener.onBeaconUpdated(response.body());
        }
        else
        {
            apiClient.listener.onUpdateRejected();
        }
    }

    @Override
    public final void onFailure(Call<BeaconUpdateResponse> call, Throwable t)
    {
        apiClient.listener.onError("Error trying to reach server: " +t.getMessage());
    }
}
