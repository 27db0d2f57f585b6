/*
 * Shows the opt-in screen that MainActivity routes to when the user has not opted in. Enable
 * records the opt-in and opens AppActivity. Not now opens AppActivity and leaves the stored flag
 * as it was. Two View-taking handlers open the terms and privacy pages in an outside viewer. Back
 * moves the whole task to the background instead of closing the screen.
 */
package com.ralrelix.beaconmanager.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.util.ActivityUtils;
import com.ralrelix.beaconmanager.util.PreferenceStore;

public class OptInActivity extends Activity {

  public static Intent createIntent(final Context context) {
    return new Intent(context, OptInActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_optin);

    ActivityUtils.bindClickListener(this, R.id.optin_enable, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        PreferenceStore.setOptedIn(OptInActivity.this, true);
        startActivity(AppActivity.createIntent(OptInActivity.this));
        // Finishing removes this screen from the stack, so Back in AppActivity does not return
        // here.
        finish();
      }

    });

    ActivityUtils.bindClickListener(this, R.id.optin_not_now, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        startActivity(AppActivity.createIntent(OptInActivity.this));
        finish();
      }

    });

  }

  /**
   * The public signature with a single View parameter is the form that a layout's onClick
   * attribute calls. The intent names no target, so the system picks an app to view the page.
   */
  public void onTermsOfServiceClicked(View v) {
    Intent browse = new Intent();
    browse.setAction(Intent.ACTION_VIEW);
    browse.setData(Uri.parse("https://manager.vendor.example/website-terms"));
    startActivity(browse);
  }

  public void onPrivacyPolicyClicked(View v) {
    Intent browse = new Intent();
    browse.setAction(Intent.ACTION_VIEW);
    browse.setData(Uri.parse("https://manager.vendor.example/website-privacy"));
    startActivity(browse);
  }

  @Override
  public void onBackPressed() {
    // The task is backgrounded, not finished, so the activity stays as it is when the user comes
    // back.
    moveTaskToBack(true);
  }

}
