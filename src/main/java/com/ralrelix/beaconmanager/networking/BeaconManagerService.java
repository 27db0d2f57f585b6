/*
 * Declares the Retrofit calls for beacon configuration. They fetch a plain or secure configuration
 * for a MAC within an organization, fetch firmware for a MAC, and post the result of a plain or
 * secure update. Every call sends the access token as a query parameter, and Retrofit builds the
 * implementation from these annotations.
 */
package com.ralrelix.beaconmanager.networking;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BeaconManagerService {

    /**
     * Retrofit leaves out a query whose argument is null, so a null CRC drops that parameter.
     * emptyApp and version are ints and are always sent.
     */
    @GET("/api/mbr/v1/transmitters/organization/{organization}/configuration/{mac}")
    Call<BeaconUpdateResponse> getBeaconConfiguration(@Path("organization") String organization, @Path("mac") String mac,
                                                     @Query("access_token") String token, @Query("firmware_crc") String firmwareCrc, @Query("bootloader_crc") String bootloaderCrc, @Query("empty_app_firmware") int emptyApp, @Query("version") int version);

    /**
     * Unlike the configuration calls, this one has no organization path segment.
     */
    @GET("/api/mbr/v1/transmitters/firmware/{mac}")
    Call<BeaconFirmwareDownloadResponse> getBeaconFirmware(@Path("mac") String mac, @Query("access_token") String token, @Query("firmware_crc") String firmwareCrc, @Query("bootloader_crc") String bootloaderCrc);

    /**
     * The body object is serialized by whatever converter the Retrofit instance was built with.
     */
    @POST("/api/mbr/v1/transmitters/configuration/{mac}")
    Call<BeaconUpdateConfigurationResponse> beaconConfigurationUpdateCommand(@Path("mac") String mac, @Query("access_token") String token, @Body BeaconUpdateConfigurationRequest configurationRequest);

    /**
     * Takes the same parameters as getBeaconConfiguration, but uses the secureconfig path and
     * returns a SecureBeaconUpdateResponse.
     */
    @GET("/api/mbr/v1/transmitters/secureconfig/organization/{organization}/configuration/{mac}")
    Call<SecureBeaconUpdateResponse> getSecureBeaconConfiguration(@Path("organization") String organization, @Path("mac") String mac,
                                                                 @Query("access_token") String token, @Query("firmware_crc") String firmwareCrc,
                                                                 @Query("bootloader_crc") String bootloaderCrc, @Query("empty_app_firmware") int emptyApp, @Query("version") int version);

    /**
     * Returns the same response type as the plain update command; only the body type differs.
     */
    @POST("/api/mbr/v1/transmitters/secureconfig/configuration/{mac}")
    Call<BeaconUpdateConfigurationResponse> beaconSecureConfigurationUpdateCommand(@Path("mac") String mac,
                                                                                   @Query("access_token") String token,
                                                                                   @Body BeaconSecureUpdateConfigurationRequest configurationRequest);
}
