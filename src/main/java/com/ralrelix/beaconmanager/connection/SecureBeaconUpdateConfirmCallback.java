/*
 * Handles the secure configuration reply sent after a reconnect. It mirrors
 * SecureBeaconUpdateCallback except that a 2xx body goes to onSecureBeaconUpdateConfirmed. Any
 * other status becomes onUpdateRejected, and a transport failure goes to onError.
 */
package com.ralrelix.beaconmanager.connection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.ralrelix.beaconmanager.networking.SecureBeaconUpdateResponse;

final class SecureBeaconUpdateConfirmCallback implements Callback<SecureBeaconUpdateResponse>
{
    /**
     * Kept only to reach its package-private listener.
     */
    final ApiClient apiClient;

    SecureBeaconUpdateConfirmCallback(ApiClient apiClient)
    {
        this.apiClient = apiClient;
    }

    @Override
    public final void onResponse(Call<SecureBeaconUpdateResponse> call, Response<SecureBeaconUpdateResponse> response)
    {
        if (response.isSuccessful())
        {
            apiClient.listener.onSecureBeaconUpdateConfirmed(response.body());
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
