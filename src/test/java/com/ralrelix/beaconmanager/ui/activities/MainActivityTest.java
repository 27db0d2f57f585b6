package com.ralrelix.beaconmanager.ui.activities;

import static com.ralrelix.beaconmanager.ScreenFixture.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.ralrelix.beaconmanager.ScreenFixture;
import com.ralrelix.beaconmanager.util.PreferenceStore;
import com.ralrelix.beaconmanager.util.RefreshStateStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void routesByServerKeyAndOptIn() {
        assertEquals(GetStartedActivity.class, launch().getClass());
        PreferenceStore.setServerApiKey(ScreenFixture.app(), "server-key");
        assertEquals(OptInActivity.class, launch().getClass());
        ScreenFixture.signIn(false);
        assertEquals(AppActivity.class, launch().getClass());
    }

    @Test
    public void restoresTheSavedRefreshStateBeforeRouting() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RefreshStateStore.saveState("server-key", "app-key", true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("server-key", PreferenceStore.getServerApiKey(application));
        assertEquals("app-key", PreferenceStore.getAppApiKey(application));
        assertTrue(PreferenceStore.isGimbalStarted(application));
        assertFalse(RefreshStateStore.hasState());
        // Restored key, no opt-in yet: on to the opt-in screen.
        assertEquals(OptInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
