/*
 * Talks to two backend servers, a beacon server and a login server, through two Retrofit services,
 * each with its own OkHttp client that logs full request and response bodies. The constructor
 * picks each base URL from a property or the environment name, then checks any stored OAuth token
 * by loading organizations. Each public request method reads the token, and where needed the
 * organization, from PreferenceStore at call time and queues an async call. A dedicated callback
 * class per request then sends the outcome to one method of the shared ServerCallback listener.
 */
package com.ralrelix.beaconmanager.connection;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.ralrelix.beaconmanager.config.EnvironmentConfig;
import com.ralrelix.beaconmanager.model.GMBLBeacon;
import com.ralrelix.beaconmanager.model.GMBLConfigurableBeacon;
import com.ralrelix.beaconmanager.networking.BeaconFirmwareDownloadResponse;
import com.ralrelix.beaconmanager.networking.BeaconManagerService;
import com.ralrelix.beaconmanager.networking.BeaconSecureUpdateConfigurationRequest;
import com.ralrelix.beaconmanager.networking.BeaconUpdateConfigurationRequest;
import com.ralrelix.beaconmanager.networking.BeaconUpdateResponse;
import com.ralrelix.beaconmanager.networking.GetOrganizationsResponse;
import com.ralrelix.beaconmanager.networking.LoginService;
import com.ralrelix.beaconmanager.networking.OAuthResponse;
import com.ralrelix.beaconmanager.networking.SecureBeaconUpdateResponse;
import com.ralrelix.beaconmanager.util.PreferenceStore;

public final class ApiClient
{
    // Version of the configuration protocol this app speaks, sent with every configuration request.
    private static final int configurationVersion = 1;
    /**
     * Cached copy of the stored token, refreshed only in the constructor and loadOrganizations;
     * the other request methods read PreferenceStore directly instead.
     */
    private String token;
    /**
     * Supplies the environment name and the properties that can override either server URL.
     */
    private EnvironmentConfig settings;
    BeaconManagerService beaconService;
    public LoginService loginService;
    /**
     * Package-private so the callback classes in this package can reach it; every request result
     * ends up here.
     */
    ServerCallback listener;

    Context context;

    /**
     * Each method receives the outcome of one kind of request, and onError receives a readable
     * message for failures that have no more specific method.
     */
    public interface ServerCallback
    {
        void onAction(String action);
        void onError(String message);
        /**
         * Raised when a configuration request gets a non-2xx reply, as opposed to a transport
         * failure, which goes to onError.
         */
        void onUpdateRejected();
        void onOrganizations(GetOrganizationsResponse organizations);
        void onAuthenticated(OAuthResponse auth);
        void onFirmwareDownloaded(BeaconFirmwareDownloadResponse fwResponse);
        void onSecureBeaconUpdate(SecureBeaconUpdateResponse response);
        void onBeaconUpdated(BeaconUpdateResponse response);
        void onSecureBeaconUpdateConfirmed(SecureBeaconUpdateResponse response);
    }

    /**
     * Builds both services before reading the token, because loadOrganizations needs loginService
     * to exist.
     */
    public ApiClient(Context context, ServerCallback listener)
    {
        this.listener = listener;
        this.context = context;

        settings = new EnvironmentConfig(context);

        OkHttpClient.Builder okBuilder = buildHttpClient();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

        // An explicit URL property overrides the environment's default server.
        String url = settings.properties.getProperty("gbm.server.url");
        // With no override, "PROD" and "STAGE" map to fixed URLs and any other value throws; a
        // null environment also throws, since both equals checks fail on null.
        if (url == null)
        {
            if ("PROD".equals(settings.getEnvironment()))
            {
                url = "https://api.beacons.example";
            }
            else
            {
                if (!"STAGE".equals(settings.getEnvironment()))
                {
                    throw new RuntimeException("Unrecognized environment: " + settings.getEnvironment());
                }
                url = "https://api-stage.beacons.example";
            }
        }
        // The Gson converter turns JSON bodies into the networking response classes.
        Retrofit retrofit = retrofitBuilder.baseUrl(url)
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(okBuilder.build())
                                    .build();

        beaconService = retrofit.create(BeaconManagerService.class);

        // A fresh OkHttp builder and Retrofit builder, so the login service gets its own client
        // and base URL.
        okBuilder = buildHttpClient();
        retrofitBuilder = new Retrofit.Builder();
        url = settings.properties.getProperty("manager.server.url");
        if (url == null)
        {
            if ("PROD".equals(settings.getEnvironment()))
            {
                url = "https://manager.beacons.example";
            }
            else
            {
                if (!"STAGE".equals(settings.getEnvironment()))
                {
                    throw new RuntimeException("Unrecognized environment: " + settings.getEnvironment());
                }
                url = "https://manager-stage.beacons.example";
            }
        }
        retrofit = retrofitBuilder.baseUrl(url)
                                  .addConverterFactory(GsonConverterFactory.create())
                                  .client(okBuilder.build())
                                  .build();

        loginService = retrofit.create(LoginService.class);

        // With a saved token, the organization check starts at once, so the listener passed in
        // must be ready for onOrganizations or onError.
        token = PreferenceStore.getOauthToken(context);
        if(token != null)
        {
            loadOrganizations();
        }
    }

    /**
     * Level BODY logs headers and full bodies of every request and response, including the token
     * parameters.
     */
    private static OkHttpClient.Builder buildHttpClient()
    {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.addInterceptor(loggingInterceptor);
        return okBuilder;
    }

    /**
     * On a 2xx reply the organizations go to onOrganizations; any other status is treated as a bad
     * token, and a transport failure reports the exception message.
     */
    public final void loadOrganizations()
    {
        token = PreferenceStore.getOauthToken(context);
        loginService.verifyTokenAndGetOrganizations(token).enqueue(new Callback<GetOrganizationsResponse>()
        {
            @Override
            public final void onResponse(Call<GetOrganizationsResponse> call, Response<GetOrganizationsResponse> response)
            {
                if (response.isSuccessful())
                {
                    GetOrganizationsResponse orgs = response.body();
                    listener.onOrganizations(orgs);
                }
                else
                {
                    listener.onError("Invalid authentication token. Remove the app and reinstall.");
                }
            }

            @Override
            public final void onFailure(Call<GetOrganizationsResponse> call, Throwable t)
            {
                listener.onError("Error trying to reach server: " + t.getMessage());
            }
        });
    }

    /**
     * The organization of every configuration request is the stored one; the token is re-read as
     * in loadOrganizations.
     */
    public final void getBeaconConfiguration(String mac, String firmwareCrc, String bootloaderCrc, int emptyApp)
    {
        // Needs an organization already stored; if getOrganization returned null, getId would
        // throw here before any request is queued. A 2xx reply goes to onBeaconUpdated, anything
        // else to onUpdateRejected.
        beaconService.getBeaconConfiguration(PreferenceStore.getOrganization(context).getId(), mac, PreferenceStore.getOauthToken(context),
                firmwareCrc, bootloaderCrc, emptyApp, configurationVersion).enqueue(new BeaconUpdateCallback(this));
    }

    /**
     * Same parameters as getBeaconConfiguration but a different endpoint; a 2xx reply goes to
     * onSecureBeaconUpdate.
     */
    public final void getSecureConfiguration(String mac, String firmwareCrc, String bootloaderCrc, int emptyApp)
    {
        beaconService.getSecureBeaconConfiguration(PreferenceStore.getOrganization(context).getId(), mac, PreferenceStore.getOauthToken(context),
                firmwareCrc, bootloaderCrc, emptyApp, configurationVersion).enqueue(new SecureBeaconUpdateCallback(this));
    }

    /**
     * Same request as getSecureConfiguration, answered as the confirmation after a reconnect.
     */
    public final void secureReconnect(String mac, String firmwareCrc, String bootloaderCrc, int emptyApp)
    {
        // Differs from getSecureConfiguration only in the callback, which reports a 2xx reply
        // through onSecureBeaconUpdateConfirmed.
        beaconService.getSecureBeaconConfiguration(PreferenceStore.getOrganization(context).getId(), mac, PreferenceStore.getOauthToken(context),
                firmwareCrc, bootloaderCrc, emptyApp, configurationVersion).enqueue(new SecureBeaconUpdateConfirmCallback(this));
    }

    /**
     * The MAC in the URL is taken from the request body itself, and the server's returned action
     * string is passed to onAction.
     */
    public final void sendUpdateStatus(BeaconUpdateConfigurationRequest request)
    {
        beaconService.beaconConfigurationUpdateCommand(request.getMac(), PreferenceStore.getOauthToken(context), request)
                .enqueue(new BeaconConfigUpdateCallback(this));
    }

    /**
     * The retry callback handles replies the same way as BeaconConfigUpdateCallback, so the
     * listener sees onAction or onError in both cases.
     */
    public final void sendSecureUpdateStatus(BeaconSecureUpdateConfigurationRequest request)
    {
        beaconService.beaconSecureConfigurationUpdateCommand(request.getMac(), PreferenceStore.getOauthToken(context), request)
                .enqueue(new BeaconConfigUpdateRetryCallback(this));
    }

    /**
     * Sends the beacon's current firmware and bootloader CRCs, so getBeaconTagDevice must return a
     * device; a 2xx reply goes to onFirmwareDownloaded.
     */
    public final void requestBeaconFirmware(GMBLBeacon beacon)
    {
        GMBLConfigurableBeacon device = beacon.getBeaconTagDevice();
        beaconService.getBeaconFirmware(beacon.getMac(), PreferenceStore.getOauthToken(context), device.firmwareCrc, device.bootloaderCrc)
                .enqueue(new FirmwareDownloadCallback(this));
    }
}
