/*
 * JUnit rule plus static helpers shared by the Robolectric screen tests. As a rule it starts a
 * StandInServer before each test and stops it after, and exposes it through server so tests can
 * seed or read its registry. The static helpers drive the app on the main looper: launch builds
 * the launcher activity and follows the activity it starts, navigate picks a drawer item and
 * returns the fragment now in the frame, and idle and waitFor pump the looper. Tests call signIn
 * before launch, because it writes the preferences and registers the AppService binder that the
 * launched screens read.
 */
package com.ralrelix.beaconmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.services.AppService;
import com.ralrelix.standin.AdvertisingBeacon;
import com.ralrelix.standin.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the screen tests: as a rule, the stand-in server for each test; launching and
 * following screens, a signed-in user, waits.
 */
public final class ScreenFixture extends ExternalResource {
    /**
     * Written as the app key by signIn; other tests compare what the service registers and what
     * reset saves against this exact string.
     */
    public static final String APP_KEY = "3f8a84da651605e62bbdd3c39ba1f0e9";
    /**
     * Set in before and stopped in after, so it only holds a running server while a test runs.
     */
    public StandInServer server;

    @Override
    protected void before() throws IOException {
        server = StandInServer.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches MainActivity from the manifest's launcher intent; returns the screen it routes to. */
    public static Activity launch() {
        return follow(start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())));
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // Needs an explicit intent, because the activity class is loaded by reflection from
            // the component's class name.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume and makes it visible, so
            // its views can be found on return.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test as an error, so callers need not declare a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** The screen the activity started last, set up; null when it started none. */
    public static Activity follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, so calling follow again on the
        // same activity gives the next started activity or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted to the main looper before returning.
        idle();
    }

    /** Picks the main screen's drawer item; its screen shows 300 ms later. */
    public static Fragment navigate(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        // Advances the looper clock by 300 ms so the delayed screen change comes due; a plain idle
        // runs only tasks already due and would leave the old fragment in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        idle();
        // Returns the fragment now in the frame container; this is null if nothing was placed
        // there.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep bound the wait at about 10 s. idle does not move
        // the clock, so each round runs only tasks that are already due.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The condition is checked once more after the loop, so a condition that becomes true on
        // the last round still passes.
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    /**
     * A user who signed in, chose Acme Retail and opted in, with Bluetooth on; AppService (created
     * here) is what AppActivity binds to.
     */
    public static AppService signIn(boolean gimbalStarted, String... grantedPermissions) {
        // commit writes at once, so the keys, the organization list and the chosen organization
        // are stored before any screen or service reads them. The chosen organization is the first
        // entry of the list.
        app().getSharedPreferences("settings", 0).edit().putString("serverApiKey", "server-key")
                .putString("appApiKey", APP_KEY).putBoolean("isOptedIn", true).putBoolean("isGimbalStarted", gimbalStarted)
                .putString("organizations", "[{\"id\":\"org-acme\",\"name\":\"Acme Retail\"},{\"id\":\"org-labs\",\"name\":\"Acme Labs\"}]")
                .putString("organization", "{\"id\":\"org-acme\",\"name\":\"Acme Retail\"}").commit();
        // With no permissions passed, none are granted.
        shadowOf(app()).grantPermissions(grantedPermissions);
        AdvertisingBeacon.setBluetoothEnabled(true);
        AppService service = Robolectric.buildService(AppService.class).create().get();
        // Any bind to AppService now gets this instance's binder, so the bound activity talks to
        // the returned object.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), AppService.class), service.onBind(null));
        return service;
    }
}
