/*
 * Hosts the main screen: a toolbar, a navigation drawer and one content frame into which five
 * fragment instances, created once with the activity, are swapped. onCreate starts AppService so
 * it keeps running after unbinding, onStart binds to it and onStop unbinds. The connection
 * callback stores the service and, when the stored started flag is set and location permission is
 * available, starts beacon listening. Permission results are routed by request code: a location
 * grant starts listening and then asks for external storage, and code 101 saves the keys and
 * started flag before clearing app data. Back sends the task to the background instead of leaving.
 */
package com.ralrelix.beaconmanager.ui.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.services.AppService;
import com.ralrelix.beaconmanager.ui.fragment.AboutFragment;
import com.ralrelix.beaconmanager.ui.fragment.ConfigureBeaconFragment;
import com.ralrelix.beaconmanager.ui.fragment.LegalFragment;
import com.ralrelix.beaconmanager.ui.fragment.MyBeaconsFragment;
import com.ralrelix.beaconmanager.ui.fragment.SettingsFragment;
import com.ralrelix.beaconmanager.util.ActivityUtils;
import com.ralrelix.beaconmanager.util.PreferenceStore;
import com.ralrelix.beaconmanager.util.RefreshStateStore;

public class AppActivity extends AppCompatActivity {

    final SettingsFragment settingsFragment = new SettingsFragment();
    MyBeaconsFragment beaconsFragment = new MyBeaconsFragment();
    ConfigureBeaconFragment configureFragment = new ConfigureBeaconFragment();
    AboutFragment aboutFragment = new AboutFragment();
    LegalFragment legalFragment = new LegalFragment();
    /**
     * Fragment picked by the drawer, or beaconsFragment at startup; it is the one passed to
     * showFragment.
     */
    Fragment currentFragment;

    public static Intent createIntent(Context context) {
        return new Intent(context, AppActivity.class);
    }

    /**
     * This stays null until onServiceConnected and becomes null again after a disconnect.
     * startLocationListening dereferences it, so it needs a live binding.
     */
    public AppService service;
    /**
     * Set from the bindService result; onStop checks it so unbindService runs only after a bind
     * that bindService accepted.
     */
    private boolean bound;
    DrawerLayout drawerLayout;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

        Intent serviceIntent = new Intent(this, AppService.class);
        // Starting the service as well as binding keeps it running after onStop unbinds.
        startService(serviceIntent);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Temporary title; showFragment replaces it 300 ms later with the title of the first
        // fragment shown.
        toolbar.setTitle("Current Places");
        setSupportActionBar(toolbar);

        // Set up the navigation drawer menu.
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // The listener reads drawerLayout, which is assigned a few lines below, before any drawer
        // item can be tapped.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuItem.setChecked(true);
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    // Handle navigation options
                    case R.id.navigation_my_beacons:
                        currentFragment = beaconsFragment;
                        break;
                    case R.id.navigation_configure:
                        // Listening is stopped before the configure screen opens, when the service
                        // is bound.
                        if (service != null) {
                            service.beaconManager.stopListening();
                        }
                        currentFragment = configureFragment;
                        break;
                    case R.id.navigation_settings:
                        currentFragment = settingsFragment;
                        break;
                    case R.id.navigation_about:
                        currentFragment = aboutFragment;
                        break;
                    case R.id.navigation_legal:
                        currentFragment = legalFragment;
                        break;
                    default:
                        // Unknown items keep the current fragment and title but still report the
                        // selection as handled.
                        return true;
                }
                showFragment(currentFragment);
                return true;
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState makes the toolbar's drawer indicator match the drawer's current open or closed
        // state.
        drawerToggle.syncState();

        currentFragment = beaconsFragment;
        showFragment(currentFragment);

        // The launch intent goes through onNewIntent, the same path as intents delivered to a
        // running instance.
        onNewIntent(this.getIntent());
    }

    final void showFragment(final Fragment fragment) {
        // The swap runs 300 ms later on the looper of the thread that made the Handler, here the
        // main thread. commitAllowingStateLoss lets the commit go through even if the activity has
        // saved its state by then, at the cost of that change not being kept in the saved state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, fragment);
                transaction.commitAllowingStateLoss();
                // Titles are picked by instance identity with the fragment fields; any other
                // fragment leaves the title as it was.
                if (fragment == beaconsFragment) {
                    toolbar.setTitle("My Beacons");
                } else if (fragment == configureFragment) {
                    toolbar.setTitle("Configure");
                } else if (fragment == settingsFragment) {
                    toolbar.setTitle(getString(R.string.settings));
                } else if (fragment == aboutFragment) {
                    toolbar.setTitle("About");
                } else if (fragment == legalFragment) {
                    toolbar.setTitle("Legal");
                }
            }
        }, 300);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, AppService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The matching unbind is in
        // onStop, which also holds when onStop comes before the connection.
        bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected final void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bound) {
            unbindService(connection);
            // Cleared so a later onStop does not unbind a second time.
            bound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {

        // Code 100 is the location request made from onServiceConnected; on a grant, listening
        // starts and the storage permission is then requested with code 102.
        if (requestCode == 100
                && ActivityUtils.isPermissionGranted(grantResults)) {
            // If location permission granted, start the beacon manager.
            startLocationListening();
            // After location permission is allowed, request permission to read external storage.
            ActivityUtils.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    this, 102);
        }

        if (requestCode == 101) {
            if (ActivityUtils.isPermissionGranted(grantResults)) {
                // Save current state before clearing app data.
                RefreshStateStore.saveState(PreferenceStore.getServerApiKey(this),
                        PreferenceStore.getAppApiKey(this), PreferenceStore.isGimbalStarted(this));
            }
            // App data is cleared whether or not the permission was granted; only saving the keys
            // and the started flag depends on the grant.
            ActivityUtils.clearAppData(this);
        }
    }

    // Send the app to the background instead of returning to prior activities.
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Reached from onServiceConnected and from the code-100 branch of onRequestPermissionsResult.
     */
    private void startLocationListening() {
        service.beaconManager.startListening();
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serv) {
            bound = true;
            // The cast relies on AppService handing back its LocalBinder; binder.service then
            // gives direct access to the running service instance.
            AppService.LocalBinder binder = (AppService.LocalBinder) serv;
            service = binder.service;

            // Start listening if Gimbal is started and location permission is granted.
            if (PreferenceStore.isGimbalStarted(AppActivity.this)) {
                // A true result from requestPermission starts listening at once; otherwise
                // listening waits for the code-100 branch of onRequestPermissionsResult.
                if (ActivityUtils.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                        AppActivity.this, 100)) {
                    startLocationListening();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            bound = false;
            // Clearing service makes the configure item's null check skip stopListening while
            // disconnected.
            service = null;
        }
    };
}
