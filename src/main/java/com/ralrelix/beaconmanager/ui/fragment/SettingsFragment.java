/*
 * Builds the settings screen from preferences each time the view is created and writes every
 * change straight back. The switch starts or stops the beacon manager of AppActivity's service;
 * tapping an organization stores it and redraws the list so the check moves. The reset copies the
 * keys and the switch state to RefreshStateStore before clearing data. The permission-gated
 * actions use request codes 100 for location and 101 for storage, which AppActivity's result
 * handling has to keep matching.
 */
package com.ralrelix.beaconmanager.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.model.Organization;
import com.ralrelix.beaconmanager.ui.activities.AppActivity;
import com.ralrelix.beaconmanager.ui.adapter.OrganizationAdapter;
import com.ralrelix.beaconmanager.util.ActivityUtils;
import com.ralrelix.beaconmanager.util.PreferenceStore;
import com.ralrelix.beaconmanager.util.RefreshStateStore;

/**
 * The SDK-started switch, the organizations with the stored one checked, and the reset, which
 * saves the keys and the switch for the next launch and clears the app data. Without the storage
 * permission, AppActivity finishes the reset under request code 101.
 */
public final class SettingsFragment extends Fragment {

  @Override
  public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
    final View rootView = layoutInflater.inflate(R.layout.fragment_settings, viewGroup, false);

    final Switch gimbalSwitch = (Switch) rootView.findViewById(R.id.gimbalSwitch);
    // The stored state is set before the listener is attached, so restoring it does not trigger a
    // start or a stop.
    gimbalSwitch.setChecked(PreferenceStore.isGimbalStarted(getContext()));
    gimbalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public final void onCheckedChanged(final CompoundButton button, final boolean started) {
        // The fragment must be hosted by AppActivity, whose service field gives the beacon
        // manager; any other host fails this cast.
        AppActivity activity = (AppActivity) getActivity();
        // The choice is stored before the permission check, so it is kept even when listening has
        // to wait for the permission.
        PreferenceStore.setGimbalStarted(activity, started);
        if (!started) {
          // Stopping needs no permission, so it happens at once.
          activity.service.beaconManager.stopListening();
        } else if (ActivityUtils.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity, 100)) {
          // Otherwise AppActivity starts listening when the permission is granted.
          activity.service.beaconManager.startListening();
        }
      }
    });

    final OrganizationAdapter adapter = new OrganizationAdapter(getContext(), PreferenceStore.getOrganizations(getContext()));
    adapter.selectable = true;
    final ListView listView = (ListView) rootView.findViewById(R.id.settingsOrganizations);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // The adapter is told its data changed even though the list is the same, so the rows
        // redraw and the check moves to the newly stored organization.
        PreferenceStore.setOrganization(getContext(), (Organization) adapter.getItem(position));
        adapter.notifyDataSetChanged();
      }
    });

    rootView.findViewById(R.id.resetButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(final View view) {
        if (ActivityUtils.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity(), 101)) {
          // The keys and the switch state are saved outside the app data first, because clearing
          // wipes the preferences they are read from.
          RefreshStateStore.saveState(PreferenceStore.getServerApiKey(getContext()),
              PreferenceStore.getAppApiKey(getContext()), PreferenceStore.isGimbalStarted(getContext()));
          // Must come last: once the data is cleared, the preference reads above would find
          // nothing.
          ActivityUtils.clearAppData(getContext());
        }
      }
    });

    return rootView;
  }
}
