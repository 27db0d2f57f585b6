/*
 * Runs sign-in as a chain of ServerCallback methods, with this activity passed to ApiClient. The
 * login button sends a token request; onAuthenticated saves both tokens and asks for the
 * organizations; onOrganizations saves them and swaps the form for the organizations list;
 * selectOrganization then finishes sign-in. Every failure ends in onError, which shows a dialog
 * and leaves the screen as it is, so the user can retry from the same step. The beacon update
 * callbacks of the interface play no part here.
 */
package com.ralrelix.beaconmanager.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.ralrelix.beaconmanager.ApplicationApi;
import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.connection.ApiClient;
import com.ralrelix.beaconmanager.connection.OAuthCallback;
import com.ralrelix.beaconmanager.model.Application;
import com.ralrelix.beaconmanager.model.Organization;
import com.ralrelix.beaconmanager.networking.BeaconFirmwareDownloadResponse;
import com.ralrelix.beaconmanager.networking.BeaconUpdateResponse;
import com.ralrelix.beaconmanager.networking.GetOrganizationsResponse;
import com.ralrelix.beaconmanager.networking.OAuthRequest;
import com.ralrelix.beaconmanager.networking.OAuthResponse;
import com.ralrelix.beaconmanager.networking.SecureBeaconUpdateResponse;
import com.ralrelix.beaconmanager.ui.fragment.ForgotPasswordFragment;
import com.ralrelix.beaconmanager.ui.fragment.OrganizationsFragment;
import com.ralrelix.beaconmanager.ui.fragment.RegisterFragment;
import com.ralrelix.beaconmanager.util.ActivityUtils;
import com.ralrelix.beaconmanager.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in form. A signed-in user picks one of their organizations; the app's API key for the SDK
 * is then fetched (or the application created), the server key is stored last and opt-in follows.
 * Sign-up and forgot-password pages are added over the form and remove themselves.
 */
public class LoginActivity extends AppCompatActivity implements ApiClient.ServerCallback {

    /**
     * The list from the last onOrganizations call; null until organizations have arrived.
     */
    public List<Organization> organizations;
    /**
     * One instance each for the activity's life; showOverForm adds it into loginFrame over the
     * form.
     */
    public final RegisterFragment registerFragment = new RegisterFragment();
    public final ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
    /**
     * Private: shown only once organizations arrive, and removed again when the session turns out
     * to have expired.
     */
    private final OrganizationsFragment organizationsFragment = new OrganizationsFragment();
    /**
     * Created in onCreate, so it is null before then; both the login button and onAuthenticated go
     * through it.
     */
    private ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        apiClient = new ApiClient(this, this);

        ActivityUtils.bindClickListener(this, R.id.loginButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so the latest typed text is sent; empty text
                // is sent as it is, with no check here.
                String username = ((EditText) findViewById(R.id.username)).getText().toString();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                // enqueue runs the call in the background; the reply is handled by an
                // OAuthCallback that is given apiClient.
                apiClient.loginService.retriveOauthToken(new OAuthRequest(username, password)).enqueue(new OAuthCallback(apiClient));
            }
        });
        ActivityUtils.bindClickListener(this, R.id.signUpButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverForm(registerFragment);
            }
        });
        ActivityUtils.bindClickListener(this, R.id.forgotPasswordButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverForm(forgotPasswordFragment);
            }
        });
    }

    /**
     * Adds rather than replaces, so the form stays under the fragment in loginFrame; no back-stack
     * entry is recorded, so back leaves the activity instead of removing the fragment.
     */
    private void showOverForm(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.loginFrame, fragment).commit();
    }

    @Override
    public void onAuthenticated(OAuthResponse auth) {
        // Both tokens are saved before organizations are loaded; selectOrganization later reads
        // the access token back from PreferenceStore.
        PreferenceStore.setOauthToken(this, auth.getAccessToken());
        PreferenceStore.setRefreshOauthToken(this, auth.getRefreshToken());
        apiClient.loadOrganizations();
    }

    @Override
    public void onOrganizations(GetOrganizationsResponse response) {
        organizations = response.getOrganizations();
        PreferenceStore.setOrganizations(this, organizations);
        // The form is hidden, not removed, so an expired session can show it again with the typed
        // fields intact.
        findViewById(R.id.loginForm).setVisibility(View.GONE);
        showOverForm(organizationsFragment);
    }

    /**
     * Stores the organization, then gets the API key of this app's application on the manager
     * server, creating the application when the user has none. The answers arrive on OkHttp's
     * threads, so each next step runs on the UI thread.
     */
    public void selectOrganization(Organization organization) {
        PreferenceStore.setOrganization(this, organization);
        // Read once and captured, so every step of this chain uses the same token even if the
        // stored value changes in the meantime.
        final String token = PreferenceStore.getOauthToken(this);
        // Shared last step of both branches: getApiKey for a found application and
        // createApplication for a new one both deliver the key here.
        final ApplicationApi.ApplicationCallback<String> keyCallback = new ApplicationApi.ApplicationCallback<String>() {
            @Override
            public void onSuccess(final String apiKey) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceStore.setAppApiKey(LoginActivity.this, apiKey);
                        // Written last: a server key means the sign-in is complete.
                        PreferenceStore.setServerApiKey(LoginActivity.this, token);
                        // Finishing after starting opt-in drops the login screen from the back
                        // stack, so back cannot return to it.
                        startActivity(OptInActivity.createIntent(LoginActivity.this));
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {
                // A failure of the key step ends the flow here; the organizations list stays
                // shown, so the user can pick again.
                onError("Error trying to reach server: " + exception.getMessage());
            }
        };
        ApplicationApi.listApplications(this, token, new ApplicationApi.ApplicationCallback<ArrayList<Application>>() {
            @Override
            public void onSuccess(final ArrayList<Application> applications) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null list, unlike an empty one, is taken as an expired token; an empty
                        // list falls through to creating the application.
                        if (applications == null) {
                            // The token has expired: back to the form.
                            getSupportFragmentManager().beginTransaction().remove(organizationsFragment).commit();
                            findViewById(R.id.loginForm).setVisibility(View.VISIBLE);
                            onError("Your session has expired. Please sign in again.");
                            return;
                        }
                        // Only an entry matching both this package identifier and the Android
                        // platform counts; for example, the same identifier registered for iOS is
                        // skipped. The first match returns, so later duplicates are ignored.
                        for (Application application : applications) {
                            if ("com.ralrelix.beaconmanager".equals(application.getIdentifier())
                                    && "Android".equals(application.getPlatform())) {
                                ApplicationApi.getApiKey(LoginActivity.this, token, application.getId(), keyCallback);
                                return;
                            }
                        }
                        // Reached when no entry matched, including when the list is empty.
                        ApplicationApi.createApplication(LoginActivity.this, token, keyCallback);
                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {
                // A listing failure takes the same path as a key failure, so one error message
                // covers both steps.
                keyCallback.onFailure(exception);
            }
        });
    }

    @Override
    public void onError(String message) {
        // The empty dismiss callback means the dialog only informs: nothing is reset or retried
        // when it closes.
        ActivityUtils.showAlertDialog(this, getString(R.string.app_name), message, new ActivityUtils.DismissCallback() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * The beacon update callbacks of ServerCallback have no role during sign-in and are left
     * empty.
     */
    @Override
    public void onAction(String action) {
    }

    @Override
    public void onUpdateRejected() {
    }

    @Override
    public void onFirmwareDownloaded(BeaconFirmwareDownloadResponse fwResponse) {
    }

    @Override
    public void onSecureBeaconUpdate(SecureBeaconUpdateResponse response) {
    }

    @Override
    public void onBeaconUpdated(BeaconUpdateResponse response) {
    }

    @Override
    public void onSecureBeaconUpdateConfirmed(SecureBeaconUpdateResponse response) {
    }
}
