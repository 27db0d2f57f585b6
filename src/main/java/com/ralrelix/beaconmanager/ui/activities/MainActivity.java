/*
 * Decides the first screen at launch and then closes itself. When RefreshStateStore holds saved
 * state, the storage permission is requested first. Once it is granted, the saved credentials are
 * copied into PreferenceStore, and routing then reads them. If the permission is refused, or there
 * is no saved state, routing reads the preferences as they are. Routing sends the user to
 * GetStartedActivity when no server API key is stored, to OptInActivity when the user has not
 * opted in, and to AppActivity otherwise.
 */
package com.ralrelix.beaconmanager.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.model.BeaconCredentials;
import com.ralrelix.beaconmanager.util.ActivityUtils;
import com.ralrelix.beaconmanager.util.PreferenceStore;
import com.ralrelix.beaconmanager.util.RefreshStateStore;

public class MainActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    if(RefreshStateStore.hasState()){
      // A true result copies and routes at once. Otherwise the flow resumes in
      // onRequestPermissionsResult under the same request code, 100.
      if (ActivityUtils.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this, 100)) {
        storeCredentialsAndRoute();
      }
    }else{
      routeToNextScreen();
    }

  }

  private void storeCredentialsAndRoute() {
    BeaconCredentials credentials = RefreshStateStore.loadState();
    // These writes must finish before routeToNextScreen, because routing reads the server key
    // straight back.
    PreferenceStore.setServerApiKey(this, credentials.key);
    PreferenceStore.setAppApiKey(this, credentials.value);
    PreferenceStore.setGimbalStarted(this, credentials.encrypted);
    routeToNextScreen();
  }

  private void routeToNextScreen() {

    if (PreferenceStore.getServerApiKey(this) == null) { // Has server API Key?
      startActivity(new Intent(this, GetStartedActivity.class));
    } else if (!PreferenceStore.isOptedIn(this)) {
      startActivity(OptInActivity.createIntent(this));
    } else {
      startActivity(AppActivity.createIntent(this));
    }

    // Every branch finishes this activity, so Back from the next screen cannot land here.
    finish();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    switch (requestCode) {
      case 100:
        if (ActivityUtils.isPermissionGranted(grantResults)) {
          storeCredentialsAndRoute();
        } else {
          // A refusal skips the copy, and routing uses whatever PreferenceStore already holds.
          routeToNextScreen();
        }
        break;
    }
  }
}
