package com.ralrelix.beaconmanager.connection;

import a.x;

import android.content.Context;

import c.l;
import c.m;

import com.ralrelix.beaconmanager.config.EnvironmentConfig;
import com.ralrelix.beaconmanager.networking.BeaconFirmwareDownloadResponse;
import com.ralrelix.beaconmanager.networking.BeaconManagerService;
import com.ralrelix.beaconmanager.networking.BeaconUpdateResponse;
import com.ralrelix.beaconmanager.networking.GetOrganizationsResponse;
import com.ralrelix.beaconmanager.networking.LoginService;
import com.ralrelix.beaconmanager.networking.OAuthResponse;
import com.ralrelix.beaconmanager.networking.SecureBeaconUpdateResponse;
import com.ralrelix.beaconmanager.util.PreferenceStore;

/**
 * Builds the two service clients and sends every server result to the single ServerCallback.
 */
public final class ApiClient
{
    private String token;
    private EnvironmentConfig settings;
    BeaconManagerService beaconService;
    public LoginService loginService;
    ServerCallback listener;

    Context context;

    public interface ServerCallback
    {
        void onAction(String action);
        void onError(String message);
        void onUpdateRejected();
        void onOrganizations(GetOrganizationsResponse organizations);
        void onAuthenticated(OAuthResponse auth);
        void onFirmwareDownloaded(BeaconFirmwareDownloadResponse fwResponse);
        void onSecureBeaconUpdate(SecureBeaconUpdateResponse response);
        void onBeaconUpdated(BeaconUpdateResponse response);
        void onSecureBeaconUpdateConfirmed(SecureBeaconUpdateResponse response);
    }

    public ApiClient(Context context, ServerCallback listener)
    {
        this.listener = listener;
        this.context = context;

        settings = new EnvironmentConfig(context);

        x.a_2 okBuilder = buildHttpClient();
        m.a_2 retrofitBuilder = new m.a_2();

        // An explicit URL property overrides the environment's default server.
        String url = settings.properties.getProperty("gbm.server.url");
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
        m retrofit = retrofitBuilder.a(url)
                                    .a(c.a.a.a_2.a())
                                    .a(okBuilder.a())
                                    .a();

        beaconService = retrofit.a(BeaconManagerService.class);

        // The second service gets its own builder and client rather than reusing the first.
        okBuilder = buildHttpClient();
        retrofitBuilder = new m.a_2();
        // Same precedence as above: the property first, then the PROD or STAGE default.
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
        retrofit = retrofitBuilder.a(url)
                                  .a(c.a.a.a_2.a())
                                  .a(okBuilder.a())
                                  .a();

        loginService = retrofit.a(LoginService.class);

        // Organizations are requested here only when a token is already stored; otherwise
        // construction makes no call.
        token = PreferenceStore.getOauthToken(context);
        if(token != null)
        {
            loadOrganizations();
        }
    }

    private static x.a_2 buildHttpClient()
    {
        a.b.a_2 loggingInterceptor = new a.b.a_2();
        int level = a.b.a_2.a_3.d;
        if (level == 0)
        {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        loggingInterceptor.a_5 = level;
        x.a_2 okBuilder = new x.a_2();
        okBuilder.e.add(loggingInterceptor);
        return okBuilder;
    }

    public final void loadOrganizations()
    {
        // Re-read on each call so that a token stored after construction is used.
        token = PreferenceStore.getOauthToken(context);
        loginService.verifyTokenAndGetOrganizations(token).a(new c.d<GetOrganizationsResponse>()
        {
            @Override
            public final void a(l<GetOrganizationsResponse> response)
            {
                if (response.a.a())
                {
                    GetOrganizationsResponse orgs = response.b;
                    listener.onOrganizations(orgs);
                }
                else
                {
                    // Every response that fails this check is reported as an invalid token,
                    // whatever the cause.
                    listener.onError("Invalid authentication token. Remove the app and reinstall.");
                }
            }

            @Override
            public final void a(Throwable t)
            {
                // getMessage may be null, which shows up in the text as "null".
                listener.onError("Error trying to reach server: " + t.getMessage());
            }
        });
    }
}
