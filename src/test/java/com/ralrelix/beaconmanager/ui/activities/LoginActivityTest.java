/*
 * Drives the sign-in flow end to end under Robolectric, against the fake server that the
 * ScreenFixture rule provides: from the get-started screen, through the legal list, to the login
 * form, then on to organization choice and the opt-in screen. The helpers build on one another.
 * type fills the form and presses login without waiting. signIn then polls until the organization
 * list exists. choose clicks a row, waits for the login screen to finish and follows it to the
 * next activity. Results are read back from PreferenceStore, the fake server's registry and
 * Robolectric's shadow alert dialogs.
 */
package com.ralrelix.beaconmanager.ui.activities;

import static com.ralrelix.beaconmanager.ScreenFixture.app;
import static com.ralrelix.beaconmanager.ScreenFixture.click;
import static com.ralrelix.beaconmanager.ScreenFixture.follow;
import static com.ralrelix.beaconmanager.ScreenFixture.idle;
import static com.ralrelix.beaconmanager.ScreenFixture.launch;
import static com.ralrelix.beaconmanager.ScreenFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.ScreenFixture;
import com.ralrelix.beaconmanager.util.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The rule exposes the fake server, whose registry JSON the tests inspect and change.
     */
    @Rule
    public final ScreenFixture fixture = new ScreenFixture();

    @Test
    public void getStartedLeadsThroughTheLegalScreenToTheSignInForm() {
        // launch returns the screen the app opens on when nothing is stored yet, which is the
        // get-started screen.
        Activity getStarted = launch();
        click(getStarted, R.id.getStartedButton);
        // follow yields the activity that the given one started.
        Activity legal = follow(getStarted);
        // Each screen closes itself as it hands over, so it is not left on the back stack.
        assertTrue(getStarted.isFinishing());
        // The legal list shows exactly three entries.
        assertEquals(3, ((ListView) legal.findViewById(R.id.legalItems)).getCount());
        click(legal, R.id.continueButton);
        Activity login = follow(legal);
        assertTrue(legal.isFinishing());
        assertTrue(login.findViewById(R.id.username).isShown());
    }

    @Test
    public void signInStoresTheChosenOrganizationAndAnExistingApplicationsKey() throws Exception {
        // Once the organization list appears, the OAuth token must already be stored.
        LoginActivity login = signIn("demo@acme.example", "beacons123");
        assertNotNull(PreferenceStore.getOauthToken(app()));
        ListView organizations = (ListView) login.findViewById(R.id.organizationsList);
        // The list and the stored organizations must agree, with two entries each.
        assertEquals(2, organizations.getCount());
        assertEquals(2, PreferenceStore.getOrganizations(app()).size());

        // Choosing row 1 ends on the opt-in screen with that row's organization stored, here
        // "org-labs". The key of the application this user already has, ScreenFixture.APP_KEY, is
        // stored too, along with a server key.
        assertEquals(OptInActivity.class, choose(login, 1).getClass());
        assertEquals("org-labs", PreferenceStore.getOrganization(app()).getId());
        assertEquals(ScreenFixture.APP_KEY, PreferenceStore.getAppApiKey(app()));
        assertNotNull(PreferenceStore.getServerApiKey(app()));
    }

    @Test
    public void signInCreatesTheApplicationForAUserWithout() throws Exception {
        // This user has no application, so sign-in creates one on the server. The new application
        // is the registry's second entry, at index 1, and its api_key becomes the stored app key.
        assertEquals(OptInActivity.class, choose(signIn("new@acme.example", "welcome1"), 0).getClass());
        JsonElement created = fixture.server.registry.getAsJsonArray("applications").get(1);
        assertEquals("new@acme.example", created.getAsJsonObject().get("user").getAsString());
        assertEquals(created.getAsJsonObject().get("api_key").getAsString(), PreferenceStore.getAppApiKey(app()));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() throws Exception {
        // With a wrong password, the test expects the error dialog while the login form stays open
        // and no server key is stored.
        LoginActivity login = type("demo@acme.example", "wrong");
        // The login request completes asynchronously, so the test polls until a dialog exists
        // before reading its message.
        waitFor("error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Invalid authentication token. Remove the app and reinstall.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(login.isFinishing());
        assertNull(PreferenceStore.getServerApiKey(app()));
        assertTrue(login.findViewById(R.id.username).isShown());
    }

    @Test
    public void signUpAndForgotPasswordPagesCloseAfterTheCheckYourEmailDialog() {
        // Starts the login screen directly, so the sign-up and forgot-password links are reachable
        // without the earlier screens.
        LoginActivity login = (LoginActivity) ScreenFixture.start(new android.content.Intent(app(), LoginActivity.class));
        // Each link opens a fragment holding a WebView. The last argument is the address whose
        // loading marks that page as done.
        confirm(login, R.id.signUpButton, login.registerFragment, "https://manager.vendor.example/login/registrations/confirm");
        confirm(login, R.id.forgotPasswordButton, login.forgotPasswordFragment, "https://proximity.vendor.example/login/users/sign_in");
    }

    /**
     * Opens the page through its link, then makes the page's WebViewClient see the done address as
     * if the page had navigated there. The test expects the check-your-email dialog, and pressing
     * its positive button must remove the page fragment. Each idle runs the queued main-looper
     * work that the previous step posted.
     */
    private static void confirm(LoginActivity login, int link, Fragment page, String doneUrl) {
        click(login, link);
        WebView webView = (WebView) page.getView();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, doneUrl);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.please_check_email), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(page.isAdded());
    }

    /**
     * Fills the form and presses login, then returns at once. The caller decides what to wait for,
     * whether the organization list or an error dialog.
     */
    private static LoginActivity type(String username, String password) {
        LoginActivity login = (LoginActivity) ScreenFixture.start(new android.content.Intent(app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        click(login, R.id.loginButton);
        return login;
    }

    private static LoginActivity signIn(String username, String password) throws InterruptedException {
        LoginActivity login = type(username, password);
        // The organization list view exists only after a successful sign-in, so its presence is
        // the signal to go on.
        waitFor("organizations", () -> login.findViewById(R.id.organizationsList) != null);
        return login;
    }

    private static Activity choose(LoginActivity login, int row) throws InterruptedException {
        ListView organizations = (ListView) login.findViewById(R.id.organizationsList);
        // The row index serves as position and id both, and the row's child view is passed as the
        // clicked view.
        organizations.performItemClick(organizations.getChildAt(row), row, row);
        // The login screen finishes only after the chosen organization has been handled, so the
        // test waits for that before following it to the next screen.
        waitFor("opt-in", login::isFinishing);
        return follow(login);
    }
}
