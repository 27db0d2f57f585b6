/*
 * Handles the first reply to a secure configuration request. A 2xx reply passes the body to
 * onSecureBeaconUpdate. Any other status becomes onUpdateRejected, and a call that cannot complete
 * goes to onError with the exception message.
 */
package com.ralrelix.beaconmanager.connection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.ralrelix.beaconmanager.networking.SecureBeaconUpdateResponse;

final class SecureBeaconUpdateCallback implements Callback<SecureBeaconUpdateResponse>
{
    /**
     * Kept only to reach its package-private listener.
     */
    final ApiClient apiClient;

    SecureBeaconUpdateCallback(ApiClient apiClient)
    {
        this.apiClient = apiClient;
    }


    @Override
    public final void onResponse(Call<SecureBeaconUpdateResponse> call, Response<SecureBeaconUpdateResponse> response)
    {
        if (response.isSuccessful())
        {
            apiClient.listener.onSecureBeaconUpdate(response.body());
        }
        else
        {
            apiClient.listener.onUpdateRejected();
        }
    }

    @Override
    public final void onFailure(Call<SecureBeaconUpdateResponse> call, Throwable t)
    {
        apiClient.listener.onError("Error trying to reach server: " +t.getMessage());
    }
}
