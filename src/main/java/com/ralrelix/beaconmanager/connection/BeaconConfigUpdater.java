/*
 * Drives one beacon update session at a time. It scans for a beacon, opens a BeaconConfigurator
 * session with it, asks the server for that beacon's configuration, then writes parameters or
 * firmware back over the session. The constructor wires two listeners. Scanner hits create the
 * session on the main looper, and ApiClient replies update currentBeacon and push work into the
 * session. Session events go to ConfigUpdateCallbacks, which reads and writes this object's
 * package-visible fields. Scanning only starts once the server has returned organizations; before
 * that, connectWhenReady defers. A 6-second timer guards connection steps, and on expiry it
 * disconnects and then reports CONNECTION_FAILED or rescans.
 */
package com.ralrelix.beaconmanager.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.ralrelix.beaconmanager.model.BeaconScanListener;
import com.ralrelix.beaconmanager.model.BeaconUpdateListener;
import com.ralrelix.beaconmanager.model.DesiredConfiguration;
import com.ralrelix.beaconmanager.model.GMBLBeacon;
import com.ralrelix.beaconmanager.model.GMBLConfigurableBeacon;
import com.ralrelix.beaconmanager.model.TransmitterConfigurationOption;
import com.ralrelix.beaconmanager.networking.BeaconFirmwareDownloadResponse;
import com.ralrelix.beaconmanager.networking.BeaconUpdateResponse;
import com.ralrelix.beaconmanager.networking.GetOrganizationsResponse;
import com.ralrelix.beaconmanager.networking.OAuthResponse;
import com.ralrelix.beaconmanager.networking.SecureBeaconUpdateResponse;
import com.ralrelix.beaconmanager.util.BeaconUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages beacon connections for the purpose of
 * updating them.
 */
public final class BeaconConfigUpdater {

    /**
     * Log tag, shared with ConfigUpdateCallbacks.
     */
    static String tag = "ConfigUpdateController";

    /**
     * Session events passed to each BeaconConfigurator, implemented by ConfigUpdateCallbacks
     * against this controller.
     */
    static interface ControllerCallbacks {
        void onBeaconConnected(GMBLConfigurableBeacon beacon);
        void onConfigurationReady();
        void onFirmwareDownloaded();
        void onRetry();
        void onAbort();
        void onDisconnected();
        void onUpdateStatus(String status);
        void onSecureUpdateResult(List<String> results);
    }

    public BeaconConfigUpdater(Context context, final BeaconScanListener callback) {
        this.callback = callback;
        // serverReady turns true only in onOrganizations. connectDeferred records a scan requested
        // before that.
        this.serverReady = false;
        this.connectDeferred = false;
        scanner = new BeaconScanner(context, new BeaconScanner.ScanListener() {
            @Override
            public void onBeaconFound(final GMBLConfigurableBeacon beacon) {
                // Runs on the main looper. Each found beacon gets a new session and a fresh 6 s
                // connection timer, replacing any earlier one.
                handler.post(new Runnable() {
                    public void run() {
                        Log.e(tag, "Device connected");
                        session = new BeaconConfigurator(beacon, new ConfigUpdateCallbacks(BeaconConfigUpdater.this));
                        session.connect();
                        // startConnectionTimer overwrites the timer field, so the old timer is
                        // cancelled first. Otherwise it would stay scheduled and could still fire
                        // and tear down the new session.
                        cancelConnectionTimer();
                        startConnectionTimer();
                    }
                });
            }

            @Override
            public void onScannerUnavailable() {
                handler.post(new Runnable() {
                    public void run() {
                        // Only enables the adapter. No scan is restarted here.
                        BluetoothAdapter.getDefaultAdapter().enable();
                    }
                });
            }
        });

        serverClient = new ApiClient(context, new ApiClient.ServerCallback() {
            @Override
            public void onOrganizations(GetOrganizationsResponse response) {
                // A scan that connectWhenReady deferred starts now.
                serverReady = true;
                if (connectDeferred) {
                    scanner.startScan();
                }
            }

            @Override
            public void onAuthenticated(OAuthResponse response) {}

            @Override
            public void onSecureBeaconUpdateConfirmed(SecureBeaconUpdateResponse result) {
                // After the server confirms a secure update, the firmware download is requested
                // for the same currentBeacon.
                BeaconUpdater.applyResponse(result, currentBeacon);
                requestBeaconFirmware();
            }

            @Override
            public void onError(String status) {
                // With a session open, it disconnects and then either rescans (no update in
                // progress) or reports FAILED to the update listener. Without a session, the
                // failure goes to the listener if there is one, otherwise a status message goes to
                // the scan callback.
                Log.d(tag, "Server Error: " + status);
                if (session != null) {
                    session.disconnect();
                    if (listener == null) {
                        connectWhenReady();
                    } else {
                        listener.onResult(BeaconUpdateListener.UpdateResult.FAILED);
                    }
                } else if (listener != null) {
                    listener.onResult(BeaconUpdateListener.UpdateResult.FAILED);
                } else {
                    callback.onStatus("Unable to contact Acme Server. Please make sure that you are connected to the network and try again.");
                }

            }

            @Override
            public void onSecureBeaconUpdate(SecureBeaconUpdateResponse result) {
                // For a secure beacon, the server's answer is enough. No parameters are read back,
                // so the timer stops and the beacon is reported straight away.
                BeaconUpdater.applyResponse(result, currentBeacon);
                cancelConnectionTimer();
                callback.onBeaconFound(currentBeacon);
            }

            @Override
            public void onBeaconUpdated(BeaconUpdateResponse result) {
                // Copies the server's configuration onto currentBeacon, then asks the beacon for
                // the current value of each configured option.
                GMBLBeacon beacon = currentBeacon;

                beacon.setName(result.getName());
                beacon.setIdentifier(result.getIdentifier());
                beacon.setDesiredFirmwareLabel(result.getDesiredFirmwareVersionLabel());

                // A null or "None" current label leaves the beacon's existing firmware label
                // unchanged.
                if (result.getCurrentFirmwareVersionLabel() != null &&
                        !result.getCurrentFirmwareVersionLabel().equals("None")) {
                    beacon.setCurrentFirmwareLabel(result.getCurrentFirmwareVersionLabel());
                }
                beacon.setCurrentBeaconMode(result.getCurrentBeaconModeLabel());
                beacon.setDesiredBeaconMode(result.getDesiredBeaconModeLabel());

                List<TransmitterConfigurationOption> options = result.getOptions();
                ArrayList<DesiredConfiguration> desiredConfig = new ArrayList<DesiredConfiguration>();

                // Builds the label/units/value list of desired settings from the same options.
                for (TransmitterConfigurationOption option : options) {
                    DesiredConfiguration desired = new DesiredConfiguration();
                    desired.label = option.getLabel();
                    desired.units = option.getUnits();
                    desired.value = option.getValueLabel();
                    desiredConfig.add(desired);

                }
                beacon.setDesiredConfiguration(desiredConfig);
                beacon.setConfigurationLabel(result.getConfigurationLabel());
                beacon.setConfigurationId(result.getConfigurationId());
                beacon.setSoftwareUpgradeNeeded(result.isSoftwareUpgradeNeeded());
                beacon.setOptions((ArrayList) result.getOptions());

                beacon.setConfigurationOptions(result.getOptions());

                // Restarts the timer so the parameter read-back has its own 6 seconds.
                cancelConnectionTimer();
                startConnectionTimer();
                // Each record is two bytes: the option id parsed from the first two hex
                // characters, then the length. For example, id "1A" with length 4 gives {(1<<4)+10
                // = 0x1A, 0x04}.
                ArrayList<byte[]> records = new ArrayList<byte[]>();
                for (TransmitterConfigurationOption opt : currentBeacon.getConfigurationOptions()) {
                    byte[] record = new byte[2];
                    String hexId = opt.getId();

                    record[0] = (byte) ((Character.digit(hexId.charAt(0), 16) << 4)
                            + Character.digit(hexId.charAt(1), 16));
                    record[1] = (byte) opt.getLength();
                    records.add(record);
                }
                // The session is null after disconnect, so a late server reply writes nothing.
                if (session != null) {
                    session.writeParameters(records);
                }
            }


            @Override
            public void onAction(String value) {
                // For a secure beacon, "success" or "done" means SUCCESS and any other value means
                // FAILED; with no listener (the user left the update) it is dropped. For an
                // insecure beacon the parameters are read back first, and onConfigurationReady
                // reports the result.
                if (currentBeacon.isSecure()) {
                    if (listener != null) {
                        listener.onResult(value.equals("success") || value.equals("done")
                                ? BeaconUpdateListener.UpdateResult.SUCCESS
                                : BeaconUpdateListener.UpdateResult.FAILED);
                    }
                } else {
                    // Makes the next onConfigurationReady report the update result to the listener
                    // instead of reporting a found beacon.
                    sendStatusOnComplete = true;
                    ArrayList<byte[]> records = new ArrayList<byte[]>();
                    // Same id/length records as in onBeaconUpdated, used here to read back the
                    // values after the update.
                    for (TransmitterConfigurationOption opt : currentBeacon.getConfigurationOptions()) {
                        byte[] record = new byte[2];
                        String hexId = opt.getId();

                        record[0] = (byte) ((Character.digit(hexId.charAt(0), 16) << 4)
                                + Character.digit(hexId.charAt(1), 16));
                        record[1] = (byte) opt.getLength();
                        records.add(record);
                    }
                    if (session != null) {
                        session.writeParameters(records);
                    }
                }
            }

            @Override
            public void onFirmwareDownloaded(BeaconFirmwareDownloadResponse result) {
                // Remember the new firmware CRC so the beacon record can be updated after flashing.
                firmwareCrc = result.getCrc();
                // The firmware arrives Base64 encoded. When the server says updates are not
                // complete, onFirmwareDownloaded in the callbacks reconnects for another round
                // instead of sending configuration.
                byte[] data = Base64.decode(result.getFirmware(), Base64.DEFAULT);
                updatesPending = !result.isUpdatesComplete();

                session.setFirmware(data);
            }

            @Override
            public void onUpdateRejected() {
                Log.e(tag, "Unathorized beacon.");
                // Drops the session and timer, reports the failure, then resumes scanning for
                // another beacon.
                disconnect();
                callback.onFailure("Beacon does not exist");
                cancelConnectionTimer();
                connectWhenReady();
            }
        });
        // Set last, so getInstance returns only an instance whose scanner and server client
        // already exist.
        instance = this;
    }


    /**
     * Receives found beacons, status text and failures outside an update.
     */
    BeaconScanListener callback;
    /**
     * True while waiting to reconnect to the same beacon after a firmware round. Cleared on a
     * matching reconnect or by setListener.
     */
    boolean reconnecting;
    boolean updatesPending;
    /**
     * Set by onAction for an insecure update and cleared by onConfigurationReady or onAbort.
     */
    boolean sendStatusOnComplete;
    // Last status reported to the server for an insecure update.
    String status;
    private boolean serverReady;
    private boolean connectDeferred;

    // Most recently created instance.
    private static BeaconConfigUpdater instance;

    public BeaconScanner scanner;

    ApiClient serverClient;
    private BeaconConfigurator session;
    /**
     * Main-looper handler. Scanner and timer work that touches sessions or listeners is posted
     * here.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // Listens for the result of BLE -> Server communication.
    public BeaconUpdateListener listener;

    // Keep up with which beacon and firmware are being patched.
    public GMBLBeacon currentBeacon;
    /**
     * CRC from the last firmware download. It is cleared before each request, so a value here
     * always belongs to the latest download.
     */
    String firmwareCrc;

    private Timer timer;
    /**
     * Returns null until the first instance is constructed.
     */
    public static BeaconConfigUpdater getInstance() {
        return instance;
    }

    /**
     * Scans now if the server is ready. Otherwise it leaves connectDeferred set for
     * onOrganizations.
     */
    public void connectWhenReady() {
        if (serverReady) {
            scanner.startScan();
        } else {
            Log.e(tag, "Proxy server is not ready.");
            connectDeferred = true;
        }
    }

    /**
     * Safe to call repeatedly. Afterwards session is null, which the null checks in the server
     * callbacks rely on.
     */
    public void disconnect() {
        if (session != null) {
            session.disconnect();
            session = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * A null listener means no update is in progress, so errors, timeouts and disconnects rescan
     * instead of reporting. Setting a listener also clears the flags from any earlier update.
     */
    public void setListener(BeaconUpdateListener listener) {
        this.listener = listener;
        updatesPending = false;
        reconnecting = false;
    }

    /**
     * The task runs on the Timer's own thread, 6000 ms after scheduling.
     */
    private void startConnectionTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                Log.e(tag, "Connection Timer Expired.");
                // Connection failure could be fatal or transient.
                timer = null;
                disconnect();

                // Outside a reconnect, the result is posted to the main thread for the listener.
                // During a reconnect, scanning resumes directly from the timer thread.
                if (!reconnecting) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (listener != null) {
                                listener.onResult(BeaconUpdateListener.UpdateResult.CONNECTION_FAILED);
                            } else {
                                connectWhenReady();
                            }
                        }
                    });
                } else {
                    connectWhenReady();
                }

            }
        }, 6000);
    }

    /**
     * Secure beacons receive the server's data hash as config groups. Insecure beacons receive the
     * byte records that onConfigurationReady collected for differing options. Needs a live session
     * and currentBeacon.
     */
    public void sendConfigurationOptions() {
        if (currentBeacon.isSecure()) {
            session.setConfigGroups(currentBeacon.getSecureDataHash());
        } else {
            session.writeParameters(currentBeacon.getInsecureConfigurationOptions());
        }
    }

    public void requestBeaconFirmware() {
        firmwareCrc = null;
        serverClient.requestBeaconFirmware(currentBeacon);
    }

    /**
     * Package-visible so ConfigUpdateCallbacks can stop the timer once a step completes.
     */
    void cancelConnectionTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


}
