/*
 * Inflates the about screen and writes a fixed version string into its version label.
 */
package com.ralrelix.beaconmanager.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelix.beaconmanager.R;

public final class AboutFragment extends Fragment {

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
  }

  @Override
  public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {

    // Passing false lets the fragment manager attach the view itself, and the view is only sized
    // against the container's layout parameters.
    final View rootView = layoutInflater.inflate(R.layout.fragment_about, viewGroup, false);
    ((TextView) rootView.findViewById(R.id.app_version)).setText("Version 0.9");

    return rootView;
  }

}
