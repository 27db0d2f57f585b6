/*
 * Checks both buttons of the opt-in screen: "not now" leaves the opt-in flag unset and "enable"
 * sets it. Either way the app screen is started, and the "not now" path also finishes the opt-in
 * screen.
 */
package com.ralrelix.beaconmanager.ui.activities;

import static com.ralrelix.beaconmanager.ScreenFixture.app;
import static com.ralrelix.beaconmanager.ScreenFixture.click;
import static com.ralrelix.beaconmanager.ScreenFixture.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptInActivityTest {

    @Test
    public void enableStoresTheFlagAndNotNowDoesNotBothOpenTheMainScreen() {
        Activity optIn = start(OptInActivity.createIntent(app()));
        click(optIn, R.id.optin_not_now);
        assertFalse(PreferenceStore.isOptedIn(app()));
        // getNextStartedActivity takes the intent the screen started, so the started screen is
        // compared by class name.
        assertEquals(AppActivity.class.getName(), shadowOf(optIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(optIn.isFinishing());

        // A fresh opt-in screen is started, because the first one is already finishing.
        optIn = start(OptInActivity.createIntent(app()));
        click(optIn, R.id.optin_enable);
        assertTrue(PreferenceStore.isOptedIn(app()));
        assertEquals(AppActivity.class.getName(), shadowOf(optIn).getNextStartedActivity().getComponent().getClassName());
    }
}
