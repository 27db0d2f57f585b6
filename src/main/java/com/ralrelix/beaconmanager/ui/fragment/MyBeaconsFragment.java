/*
 * Shows the stored organization's name and a list of beacon sightings taken from AppActivity's
 * service. onStart fills the list and registers a receiver for the "beaconsChangeEvent" action.
 * Each broadcast refills the whole list, and onStop unregisters the receiver. onResume warns when
 * the device has no Bluetooth or has it turned off. A static flag, shared by every instance, keeps
 * that warning to one dialog until it is dismissed.
 */
package com.ralrelix.beaconmanager.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.model.Organization;
import com.ralrelix.beaconmanager.ui.activities.AppActivity;
import com.ralrelix.beaconmanager.ui.adapter.BeaconListAdapter;
import com.ralrelix.beaconmanager.util.ActivityUtils;
import com.ralrelix.beaconmanager.util.PreferenceStore;

public final class MyBeaconsFragment extends Fragment {

  private BeaconListAdapter beaconsAdapter;
  private BeaconsChangeReceiver beaconsReceiver;
  /**
   * Static, so the flag outlives this fragment instance. It is set when a warning dialog is shown
   * and cleared only by that dialog's dismiss callback.
   */
  static boolean bluetoothWarningShown;

  @Override
  public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
    View rootView = layoutInflater.inflate(R.layout.fragment_mybeacons, viewGroup, false);
    // The organization is dereferenced at once, so one must already be stored before this screen
    // is shown.
    final Organization organization = PreferenceStore.getOrganization(getActivity());
    ((TextView) rootView.findViewById(R.id.organizationName)).setText(organization.getName());
    final ListView listView = (ListView) rootView.findViewById(R.id.beacons_list);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {

      }
    });
    // Created empty; the sightings are first supplied in onStart.
    beaconsAdapter = new BeaconListAdapter(getActivity());
    listView.setAdapter(beaconsAdapter);
    return rootView;
  }

  @Override
  public final void onStart() {
    super.onStart();
    // The result of getActivity() is cast to AppActivity, so this fragment must be hosted there.
    beaconsAdapter.setBeacons(((AppActivity) getActivity()).service.sightingListener.getSightings());
    // A new receiver on each onStart(); the receiver registered here is unregistered in onStop(), so the two
    // must stay paired.
    beaconsReceiver = new BeaconsChangeReceiver();
    final IntentFilter intentFilter = new IntentFilter();
    // Must match the action string the sender broadcasts, or the list never refreshes after
    // onStart.
    intentFilter.addAction("beaconsChangeEvent");
    getActivity().registerReceiver(beaconsReceiver, intentFilter);
  }

  @Override
  public final void onResume() {
    super.onResume();
    if (!bluetoothWarningShown) {
      final BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
      // A null default adapter means the device has no Bluetooth hardware.
      if (defaultAdapter == null) {
        ActivityUtils.showAlertDialog(getActivity(), "Bluetooth not present", "Android reports that Bluetooth is not present. This application requires bluetooth to function.", new BluetoothPromptCallback() {
          @Override
          public final void onDismiss() {
            bluetoothWarningShown = false;
          }
        });
        // When Bluetooth is present and enabled, no dialog is shown and the flag stays false, so
        // the check repeats on each resume.
        bluetoothWarningShown = true;
      } else if (!defaultAdapter.isEnabled()) {
        ActivityUtils.showAlertDialog(getActivity(), "Bluetooth Disabled", "Bluetooth is currently disabled. Please enable bluetooth to allow this application to function properly.", new BluetoothPromptCallback() {
          @Override
          public final void onDismiss() {
            bluetoothWarningShown = false;
          }
        });
        bluetoothWarningShown = true;
      }
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    // Removes the receiver registered by the most recent onStart.
    getActivity().unregisterReceiver(this.beaconsReceiver);
  }

  final class BeaconsChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
      // The intent's contents are not read. Every broadcast reloads the full sighting list from
      // the service, so the host must still be AppActivity.
      beaconsAdapter.setBeacons(((AppActivity) getActivity()).service.sightingListener.getSightings());
    }

  }

  /**
   * Adds nothing to DismissCallback; each anonymous subclass supplies onDismiss to reset the
   * warning flag.
   */
  abstract class BluetoothPromptCallback implements ActivityUtils.DismissCallback {
  }

}
