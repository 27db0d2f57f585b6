package com.ralrelix.beaconmanager.connection;

import c.l;

import com.ralrelix.beaconmanager.networking.BeaconFirmwareDownloadResponse;

/**
 * Hands a downloaded firmware response to onFirmwareDownloaded.
 */
final class FirmwareDownloadCallback implements c.d<BeaconFirmwareDownloadResponse>
{
    final ApiClient apiClient;

    FirmwareDownloadCallback(ApiClient apiClient)
    {
        this.apiClient = apiClient;
    }

    @Override
    public final void a(l<BeaconFirmwareDownloadResponse> response)
    {
        if (response.a.a())
        {
            apiClient.listener.onFirmwareDownloaded(response.b);
        }
        else
        {
            // A false check reports a generic download error; none of the response's details reach
            // the listener.
            apiClient.listener.onError("Error trying to download firmware for beacon.");
        }
    }

    @Override
    public final void a(Throwable t)
    {
        apiClient.listener.onError("Error trying to reach server: " + t.getMessage());
    }
}
