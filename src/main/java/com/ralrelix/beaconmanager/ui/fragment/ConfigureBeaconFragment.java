/*
 * Drives the beacon configuration screen through a BeaconConfigUpdater that calls back into this
 * fragment as its BeaconScanListener. The updater is built in onCreateView. onResume registers a
 * Bluetooth state receiver and calls connectWhenReady, and onPause undoes both by unregistering
 * and stopping the updater's scanner. A found beacon opens BeaconFoundActivity for a result. A
 * failure shows an error label for five seconds, and a status message raises a single modal dialog
 * at a time. The receiver stops scanning when the adapter turns off, asks the adapter to turn back
 * on after half a second, and restarts scanning once it is on.
 */
package com.ralrelix.beaconmanager.ui.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.connection.BeaconConfigUpdater;
import com.ralrelix.beaconmanager.connection.BeaconScanner;
import com.ralrelix.beaconmanager.model.BeaconScanListener;
import com.ralrelix.beaconmanager.model.GMBLBeacon;
import com.ralrelix.beaconmanager.ui.activities.BeaconFoundActivity;
import com.ralrelix.beaconmanager.ui.activities.WebViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public final class ConfigureBeaconFragment extends Fragment implements BeaconScanListener {

  /**
   * Log tag for the receiver's Bluetooth state messages.
   */
  private final String tag = getClass().getSimpleName();
  /**
   * Set before the dialog is posted, so status messages that arrive while it is pending or open
   * are dropped rather than stacked. Only the dialog's OK button clears it.
   */
  private boolean dialogShown;

  @Override
  public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

    final View rootView = layoutInflater.inflate(R.layout.fragment_configure_beacon, viewGroup, false);
    // Created here with this fragment as listener. onResume() and onPause() use scanController, so this must
    // run before them.
    scanController = new BeaconConfigUpdater(getContext(), this);
    rootView.findViewById(R.id.learnMoreButton).setOnClickListener(new View.OnClickListener() {

      @Override
      public final void onClick(final View view) {
        final Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("URL", "https://docs.vendor.example/proximity_overview.html#beacon_configuration");
        startActivity(intent);
      }

    });
    return rootView;

  }

  @Override
  public final void onResume() {
    super.onResume();
    // Registered here and unregistered in onPause(); the two must stay paired.
    final IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    // The updater is told to connect on every resume, including after the fragment returns from
    // BeaconFoundActivity.
    scanController.connectWhenReady();
  }

  @Override
  public final void onPause() {
    super.onPause();
    getActivity().unregisterReceiver(bluetoothReceiver);
    // Only the scanner is stopped here, through the updater's field.
    scanController.scanner.stopScan();
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // The error label's timer holds the old view, so it does not outlive the fragment.
    if (errorTimer != null) {
      errorTimer.cancel();
    }
  }

  @Override
  public final void onBeaconFound(GMBLBeacon gmblBeacon) {

    final Intent intent = BeaconFoundActivity.createIntent(getContext());
    // This key is the name the started activity must read the beacon under. The beacon travels
    // inside the Intent, so it must be Parcelable or Serializable for putExtra to accept it.
    intent.putExtra("GimbalBeacon", gmblBeacon);
    // The fragment host starts the activity for a result, request code 110.
    startActivityForResult(intent, 110);

  }

  @Override
  public final void onFailure(final String message) {
    // The work is posted to the main looper, so the view is touched on the UI thread whichever
    // thread calls onFailure.
    final Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {

      @Override
      public final void run() {

        // After the view is destroyed, getView() returns null and the message is silently dropped.
        if (getView() != null) {
          final TextView errorLabel = (TextView) ConfigureBeaconFragment.this.getView().findViewById(R.id.errorLabel);
          errorLabel.setText(message);
          errorLabel.setVisibility(View.VISIBLE);

          // Cancelling first restarts the countdown for each message. For example, with failures
          // at 0 s and 4 s, the label hides at 9 s rather than at 5 s, while the second message is
          // still fresh.
          if (errorTimer != null) {
            errorTimer.cancel();
          }

          final TimerTask timerTask = new TimerTask() {
            @Override
            public final void run() {
              // A Timer runs its task on its own background thread, so the hide is posted back to
              // the main thread.
              handler.post(new Runnable() {
                @Override
                public final void run() {
                  errorLabel.setVisibility(View.GONE);
                }
              });
            }
          };

          errorTimer = new Timer();
          errorTimer.schedule(timerTask, 5000L);
        }

      }
    });
  }

  @Override
  public final void onStatus(final String message) {
    if (!dialogShown) {
      dialogShown = true;
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public final void run() {
          AlertDialog.Builder builder = new AlertDialog.Builder(ConfigureBeaconFragment.this.getActivity());
          builder.setMessage(message);
          // The dialog is not cancelable, so OK is the only way to close it and reset dialogShown.
          // Back or an outside touch cannot leave the flag stuck.
          builder.setCancelable(false);

          builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
              dialog.cancel();
              dialogShown = false;
            }
          });

          builder.create().show();
        }
      });
    }

  }

  /**
   * Main-thread handler that the receiver uses to delay the adapter re-enable.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
      if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
        // A missing state extra yields Integer.MIN_VALUE, which matches no case and falls to
        // default.
        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
          default:
            break;
          case BluetoothAdapter.STATE_OFF:
            Log.d(tag, "bluetooth adapter turned off");
            // Delayed 500 ms before enable() is called; the reply arrives later as a STATE_ON
            // broadcast, which restarts scanning.
            ConfigureBeaconFragment.this.handler.postDelayed(new Runnable() {
              @Override
              public final void run() {
                Log.d(tag, "bluetooth adapter try to enable");
                BluetoothAdapter.getDefaultAdapter().enable();
              }
            }, 500L);

            final BeaconScanner scannerToStop = ConfigureBeaconFragment.this.scanController.scanner;
            // The scanner's scanning flag decides whether stopScan runs. The return and the break
            // both end the method.
            if (scannerToStop.scanning.get()) {
              scannerToStop.stopScan();
              return;
            }
            break;
          case BluetoothAdapter.STATE_TURNING_ON:
            Log.d(tag, "bluetooth adapter turning on");
            return;
          case BluetoothAdapter.STATE_TURNING_OFF:
            Log.d(tag, "bluetooth adapter turning off");
            return;
          case BluetoothAdapter.STATE_ON:
            Log.d(tag, "bluetooth adapter on");
            final BeaconScanner scannerToStart = ConfigureBeaconFragment.this.scanController.scanner;
            // A start is skipped when the flag says a scan is already running, and that case is
            // logged as an error under the scanner's tag.
            if (!scannerToStart.scanning.get()) {
              scannerToStart.startScan();
              return;
            }
            Log.e(scannerToStart.tag, "Bluetooth already started.");
            break;
        }
      }
    }
  };

  /**
   * Null until onCreateView runs; the lifecycle methods and the receiver dereference it.
   */
  private BeaconConfigUpdater scanController;
  /**
   * Null until the first error label is shown; it then holds the timer whose hide is pending.
   */
  private Timer errorTimer;
}
