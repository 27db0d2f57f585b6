/*
 * Handles the reply to a firmware request. A 2xx reply hands the download response body to
 * onFirmwareDownloaded. Any other status reports a firmware download error, and a call that cannot
 * reach the server reports the exception message, both through onError.
 */
package com.ralrelix.beaconmanager.connection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.ralrelix.beaconmanager.networking.BeaconFirmwareDownloadResponse;

final class FirmwareDownloadCallback implements Callback<BeaconFirmwareDownloadResponse>
{
    /**
     * Kept only to reach its package-private listener.
     */
    final ApiClient apiClient;

    FirmwareDownloadCallback(ApiClient apiClient)
    {
        this.apiClient = apiClient;
    }

    @Override
    public final void onResponse(Call<BeaconFirmwareDownloadResponse> call, Response<BeaconFirmwareDownloadResponse> response)
    {
        if (response.isSuccessful())
        {
            apiClient.listener.onFirmwareDownloaded(response.body());
        }
        else
        {
            apiClient.listener.onError("Error trying to download firmware for beacon.");
        }
    }

    @Override
    public final void onFailure(Call<BeaconFirmwareDownloadResponse> call, Throwable t)
    {
        apiClient.listener.onError("Error trying to reach server: " + t.getMessage());
    }
}
