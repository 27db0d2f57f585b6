/*
 * Checks how the entry activity routes. With no server key it goes to get-started. With a key but
 * no opt-in it goes to the opt-in screen. After a full sign-in it goes to the app screen. It also
 * checks that a refresh state saved through RefreshStateStore is copied into PreferenceStore and
 * cleared before routing happens.
 */
package com.ralrelix.beaconmanager.ui.activities;

import static com.ralrelix.beaconmanager.ScreenFixture.app;
import static com.ralrelix.beaconmanager.ScreenFixture.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.ralrelix.beaconmanager.ScreenFixture;
import com.ralrelix.beaconmanager.util.PreferenceStore;
import com.ralrelix.beaconmanager.util.RefreshStateStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void routesByServerKeyAndOptIn() {
        // launch returns the screen the entry activity forwarded to, so each assertion reads the
        // routing decision for the current stored state.
        assertEquals(GetStartedActivity.class, launch().getClass());
        PreferenceStore.setServerApiKey(app(), "server-key");
        assertEquals(OptInActivity.class, launch().getClass());
        // With sign-in state complete, routing moves past opt-in to the app screen.
        ScreenFixture.signIn(false);
        assertEquals(AppActivity.class, launch().getClass());
    }

    @Test
    public void restoresTheSavedRefreshStateBeforeRouting() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Saves a server key, an app key and a flag that comes back as the SDK-started setting
        // once restored.
        RefreshStateStore.saveState("server-key", "app-key", true);

        // Restored key, no opt-in yet: on to the opt-in screen.
        assertEquals(OptInActivity.class, launch().getClass());
        assertEquals("server-key", PreferenceStore.getServerApiKey(app()));
        assertEquals("app-key", PreferenceStore.getAppApiKey(app()));
        assertTrue(PreferenceStore.isGimbalStarted(app()));
        // The saved state is consumed by the restore, so a later launch has nothing to restore
        // again.
        assertFalse(RefreshStateStore.hasState());
    }
}
