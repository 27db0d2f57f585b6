/*
 * Tests the main screen. signIn stores a signed-in user and registers the AppService binder,
 * launch routes to AppActivity, and the local show helper opens a drawer item and checks the
 * toolbar title. The first test checks that the service is started and bound as the same instance,
 * and that each drawer item gives its fragment. The second checks the About version and that each
 * Legal page opens its URL in a web view. The third checks the Settings switch, the organization
 * check marks and reset.
 */
package com.ralrelix.beaconmanager.ui.activities;

import static com.ralrelix.beaconmanager.ScreenFixture.app;
import static com.ralrelix.beaconmanager.ScreenFixture.launch;
import static com.ralrelix.beaconmanager.ScreenFixture.signIn;
import static com.ralrelix.beaconmanager.ScreenFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.ScreenFixture;
import com.ralrelix.beaconmanager.model.BeaconCredentials;
import com.ralrelix.beaconmanager.services.AppService;
import com.ralrelix.beaconmanager.ui.fragment.AboutFragment;
import com.ralrelix.beaconmanager.ui.fragment.ConfigureBeaconFragment;
import com.ralrelix.beaconmanager.ui.fragment.LegalFragment;
import com.ralrelix.beaconmanager.ui.fragment.MyBeaconsFragment;
import com.ralrelix.beaconmanager.ui.fragment.SettingsFragment;
import com.ralrelix.beaconmanager.util.PreferenceStore;
import com.ralrelix.beaconmanager.util.RefreshStateStore;
import com.ralrelix.standin.AdvertisingBeacon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Rule
    public final ScreenFixture fixture = new ScreenFixture();

    @Test
    public void theDrawerSwitchesScreensWithTheirTitlesAndTheServiceStartsAndBinds() {
        AppService service = signIn(false);
        AppActivity activity = (AppActivity) launch();
        // The started service shows the activity launched AppService; assertSame then shows it
        // bound to the instance signIn created.
        assertEquals(AppService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertSame(service, activity.service);
        // Each call also checks the toolbar title, through show.
        assertEquals(MyBeaconsFragment.class, show(activity, R.id.navigation_my_beacons, "My Beacons").getClass());
        assertEquals(ConfigureBeaconFragment.class, show(activity, R.id.navigation_configure, "Configure").getClass());
        assertEquals(SettingsFragment.class, show(activity, R.id.navigation_settings, "Settings").getClass());
        assertEquals(AboutFragment.class, show(activity, R.id.navigation_about, "About").getClass());
        assertEquals(LegalFragment.class, show(activity, R.id.navigation_legal, "Legal").getClass());
    }

    @Test
    public void aboutShowsTheVersionAndLegalOpensEachPageInAWebView() {
        signIn(false);
        AppActivity activity = (AppActivity) launch();
        Fragment about = show(activity, R.id.navigation_about, "About");
        // The version label is compared as exact text.
        assertEquals("Version 0.9", ((TextView) about.getView().findViewById(R.id.app_version)).getText().toString());

        ListView pages = (ListView) show(activity, R.id.navigation_legal, "Legal").getView().findViewById(R.id.legalItems);
        String[] urls = {"https://manager.vendor.example/beacon-manager-terms", "https://manager.vendor.example/privacy",
                "file:///android_asset/notices.html"};
        for (int i = 0; i < urls.length; i++) {
            // getChildAt needs the three rows to be laid out; each click records a started
            // activity whose URL extra names the page.
            pages.performItemClick(pages.getChildAt(i), i, i);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(urls[i], page.getStringExtra("URL"));
            // Starting the recorded intent builds the page screen, whose web view must have loaded
            // the same URL.
            WebView webView = (WebView) ScreenFixture.start(page).findViewById(R.id.webView);
            assertEquals(urls[i], shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void settingsSwitchListensTheOrganizationIsMarkedAndResetSavesTheState() throws Exception {
        // Location and storage permissions are granted here, unlike in the other tests.
        signIn(false, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppActivity activity = (AppActivity) launch();
        // Waits until the service has registered with the server before the switch is used.
        waitFor("registration", () -> fixture.server.registry.getAsJsonArray("registrations").size() == 1);
        Fragment settings = show(activity, R.id.navigation_settings, "Settings");
        Switch gimbal = (Switch) settings.getView().findViewById(R.id.gimbalSwitch);
        // Switching on stores the started flag and starts one beacon scan; switching off clears
        // the flag and stops the scan.
        gimbal.performClick();
        assertTrue(PreferenceStore.isGimbalStarted(app()));
        assertEquals(1, AdvertisingBeacon.activeScans());
        gimbal.performClick();
        assertFalse(PreferenceStore.isGimbalStarted(app()));
        assertEquals(0, AdvertisingBeacon.activeScans());

        ListView organizations = (ListView) settings.getView().findViewById(R.id.settingsOrganizations);
        // Only the stored organization, the first in the list, shows its check mark.
        assertTrue(organizations.getChildAt(0).findViewById(R.id.organization_checked).isShown());
        assertFalse(organizations.getChildAt(1).findViewById(R.id.organization_checked).isShown());

        // Reset clears the app's user data, yet RefreshStateStore still holds the server key as
        // key and the app key as value, not encrypted.
        settings.getView().findViewById(R.id.resetButton).performClick();
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(manager).isApplicationUserDataCleared());
        BeaconCredentials saved = RefreshStateStore.loadState();
        assertEquals("server-key", saved.key);
        assertEquals(ScreenFixture.APP_KEY, saved.value);
        assertFalse(saved.encrypted);
    }

    private static Fragment show(AppActivity activity, int item, String title) {
        Fragment fragment = ScreenFixture.navigate(activity, item);
        // The title is checked after navigate's 300 ms wait, once the new screen has replaced the
        // old one.
        assertEquals(title, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        return fragment;
    }
}
