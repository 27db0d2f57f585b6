/*
 * Handles BeaconConfigurator session events for one BeaconConfigUpdater, reading and changing its
 * fields directly. A connection either starts a fresh configuration fetch or resumes a pending
 * reconnect on a matching MAC. When parameter values have been read, each option's desired value
 * is compared with the beacon's current one, and write records are built for the ones that differ.
 * Then either the update result goes to the listener or the beacon is reported as found. After
 * firmware, configuration is sent or another reconnect round begins. Status results go to the
 * server, and disconnects, aborts and retries rescan or report CONNECTION_FAILED.
 */
package com.ralrelix.beaconmanager.connection;

import android.util.Log;

import com.ralrelix.beaconmanager.model.BeaconParameterOption;
import com.ralrelix.beaconmanager.model.BeaconUpdateListener;
import com.ralrelix.beaconmanager.model.GMBLBeacon;
import com.ralrelix.beaconmanager.model.GMBLConfigurableBeacon;
import com.ralrelix.beaconmanager.model.TransmitterConfigurationOption;
import com.ralrelix.beaconmanager.networking.BeaconSecureUpdateConfigurationRequest;
import com.ralrelix.beaconmanager.networking.BeaconUpdateConfigurationRequest;
import com.ralrelix.proximity.util.HexUtils;

import java.util.List;

/**
 * Holds no state of its own. Every decision reads the controller's flags and currentBeacon.
 */
final class ConfigUpdateCallbacks implements BeaconConfigUpdater.ControllerCallbacks {

    private final BeaconConfigUpdater controller;

    ConfigUpdateCallbacks(BeaconConfigUpdater controller) {
        this.controller = controller;
    }

    @Override
    public void onBeaconConnected(GMBLConfigurableBeacon beacon) {
        GMBLBeacon b = new GMBLBeacon();
        // The MAC is what a reconnect is matched on.
        b.setMac(beacon.mac);
        b.setBeaconTagDevice(beacon);
        b.setSecure(beacon.secure);

        Log.d(BeaconConfigUpdater.tag, "Get configuration from server");

        // During a reconnect, only the same MAC resumes the update. Any other beacon is dropped
        // and scanning restarts.
        if (controller.reconnecting) {
            if (controller.currentBeacon.getMac().equals(b.getMac())) {
                controller.reconnecting = false;
                controller.cancelConnectionTimer();
                controller.currentBeacon.setBeaconTagDevice(beacon);
                controller.currentBeacon.setSecure(b.isSecure());
                controller.currentBeacon.setReconnected(true);

                if (controller.currentBeacon.isSecure()) {
                    // emptyApp is sent as 1 or 0.
                    controller.serverClient.secureReconnect(beacon.mac,
                            beacon.firmwareCrc, beacon.bootloaderCrc, (beacon.emptyApp ? 1 : 0));
                } else {
                    controller.requestBeaconFirmware();
                }

            } else {
                controller.disconnect();
                controller.connectWhenReady();
            }
        } else {
            // On a first connection, a fresh GMBLBeacon replaces the previous currentBeacon before
            // the server is asked for its configuration.
            controller.currentBeacon = b;
            if (b.isSecure()) {
                controller.serverClient.getSecureConfiguration(beacon.mac,
                        beacon.firmwareCrc, beacon.bootloaderCrc, (beacon.emptyApp ? 1 : 0));
            } else {
                controller.serverClient.getBeaconConfiguration(beacon.mac,
                        beacon.firmwareCrc, beacon.bootloaderCrc, (beacon.emptyApp ? 1 : 0));
            }
        }
    }

    @Override
    public void onConfigurationReady() {
        // Cleared so the list holds only the differences found in this pass.
        controller.currentBeacon.clearInsecureConfigurationOptions();

        boolean match = true;

        for (TransmitterConfigurationOption option : controller.currentBeacon.getConfigurationOptions()) {
            String desired, current;
            // Current parameter values are looked up by the option id used in the read records.
            BeaconParameterOption parameter = controller.currentBeacon.getBeaconTagDevice().parameterOptions.get(option.getId());

            desired = (String) option.getValue();

            // A flags byte of 0xff gives "-", so the option counts as differing unless the desired
            // value is also "-".
            if (parameter.getFlags() == (byte)0xff) {
                current = "-";
            } else {


                byte[] payload = parameter.getPayload();
                // Little-endian unsigned value read from the end of the payload backward. For
                // example, length 2 and payload {0x34, 0x12} gives 0x12, then (0x12<<8)|0x34 =
                // 4660.
                if(option.getDataType().equals("UINT")) {
                    long number = 0;
                    for (int i = 0; i < option.getLength(); i++) {
                        number = (number << 8) | (payload[parameter.getLength() - i - 1] & 0xff);
                    }
                    current = Long.toString(number);
                } else if (option.getDataType().equals("INT")) {
                    int number = 0;
                    for (int i = 0; i < option.getLength(); i++) {
                        // The most significant byte is left unmasked so its sign carries through.
                        // For example, payload {0x00, 0xFF} gives -1, then (-1<<8)|0 = -256.
                        if (i == 0) {
                            number = (number << 8) | (payload[parameter.getLength() - i -1]);
                        } else {
                            number = (number << 8) | (payload[parameter.getLength() - i -1] & 0xff);
                        }
                    }
                    current = Integer.toString(number);
                } else {
                    current = HexUtils.toHex(parameter.getPayload());
                }
            }

            byte[] insecureOpts = null;
            if (!desired.equals(current)) {
                match = false;
                // A write record is the id byte, the length byte, then the desired value in length
                // bytes.
                insecureOpts = new byte[2 + option.getLength()];
                // enter an insecure opt.
                insecureOpts[0] = (byte) Integer.parseInt(option.getId(), 16);
                insecureOpts[1] = (byte) option.getLength();
                String val = (String) option.getValue();
                if (option.getDataType().equals("INT")) {
                    int result = Integer.parseInt(val);

                    // Least significant byte first. For example, "-2" with length 2 gives 0xFE,
                    // 0xFF.
                    for (int i = 0; i < option.getLength(); i++) {
                        insecureOpts[i + 2] = (byte) (result & 0xff);
                        result = result >> 8;
                    }
                } else if (option.getDataType().equals("UINT")) {
                    long result = Long.parseLong(val);
                    for (int i = 0; i < option.getLength(); i++) {
                        insecureOpts[i + 2] = (byte) (result & 0xff);
                        result = result >> 8;
                    }
                } else if (option.getDataType().equals("HEX")) {
                    // Hex pairs are copied in string order, not reversed. For example, "0A0B"
                    // gives 0x0A, 0x0B.
                    for (int i = 0; i < option.getLength() * 2; i+=2) {
                        String hexByte = val.substring(i, i + 2);
                        insecureOpts[i/2 + 2] = (byte) Integer.parseInt(hexByte, 16);
                    }
                } else {
                    // Any other data type adds a null entry instead of a record.
                    insecureOpts = null;
                }
                controller.currentBeacon.addInsecureConfigurationOption(insecureOpts);
            }
        }

        // Set by onAction, this marks a read-back after an insecure update. The
        // result comes from the status stored by onUpdateStatus.
        if (controller.sendStatusOnComplete) {
            controller.sendStatusOnComplete = false;
            // Reached only after onAction, so a listener is expected. controller.status must
            // already hold the value stored by onUpdateStatus.
            controller.listener.onBeaconUpdated(controller.currentBeacon);
            controller.listener.onResult(controller.status.equals("success") ||
                    controller.status.equals("done") ? BeaconUpdateListener.UpdateResult.SUCCESS :
                    BeaconUpdateListener.UpdateResult.FAILED);

            controller.status = null;
        } else {
            controller.cancelConnectionTimer();
            // A first read flags the beacon for update when any value differs or the server
            // asks for a firmware upgrade.
            controller.currentBeacon.setNeedsUpdate(!match || controller.currentBeacon.isSoftwareUpgradeNeeded());
            controller.callback.onBeaconFound(controller.currentBeacon);
        }
    }

    @Override
    public void onSecureUpdateResult(List<String> result) {
        // Reports the beacon's secure update outcome to the server, with its CRCs and
        // configuration identity.
        GMBLConfigurableBeacon beacon = controller.currentBeacon.getBeaconTagDevice();
        BeaconSecureUpdateConfigurationRequest request = new BeaconSecureUpdateConfigurationRequest();
        request.setBootloaderCrc(beacon.bootloaderCrc);
        request.setFirmwareCrc(beacon.firmwareCrc);
        request.setConfigurationId(controller.currentBeacon.getConfigurationId());
        request.setConfigurationLabel(controller.currentBeacon.getConfigurationLabel());
        request.setSecureUpdateResult(result);
        request.setMac(controller.currentBeacon.getMac());
        // The listener hears onBeaconUpdated before the status is sent. The final result arrives
        // later through onAction.
        controller.listener.onBeaconUpdated(controller.currentBeacon);
        controller.serverClient.sendSecureUpdateStatus(request);
    }

    @Override
    public void onFirmwareDownloaded() {
        if (controller.firmwareCrc != null) {
            // Later status requests send the device's firmwareCrc, so they carry the newly
            // flashed value.
            controller.currentBeacon.getBeaconTagDevice().firmwareCrc = controller.firmwareCrc;
        }
        // updatesPending comes from the latest download. Without more updates, the configuration
        // is sent now.
        if (!controller.updatesPending) {
            controller.sendConfigurationOptions();
        } else {
            // More updates remain: drop this session and scan again. Setting reconnecting makes
            // onBeaconConnected resume with the same beacon.
            controller.disconnect();
            controller.connectWhenReady();
            controller.reconnecting = true;
        }
    }

    @Override
    public void onRetry() {
        controller.disconnect();
        controller.connectWhenReady();
    }

    @Override
    public void onAbort() {
        // Cleared so a later read-back does not report an update result that was abandoned.
        controller.sendStatusOnComplete = false;

        if (controller.listener != null) {
            controller.listener.onResult(BeaconUpdateListener.UpdateResult.CONNECTION_FAILED);
        } else {
            controller.connectWhenReady();
        }
    }

    @Override
    public void onDisconnected() {
        // Same decision as an expired connection timer: outside a reconnect, an active update
        // fails and otherwise scanning resumes.
        controller.disconnect();
        if (!controller.reconnecting) {
            if (controller.listener != null) {
                controller.listener.onResult(BeaconUpdateListener.UpdateResult.CONNECTION_FAILED);
            } else {
                controller.connectWhenReady();
            }
        } else {
            controller.connectWhenReady();
        }
    }

    @Override
    public void onUpdateStatus(String status) {
        // Kept so the read-back in onConfigurationReady can turn it into SUCCESS or FAILED.
        controller.status = status;

        GMBLConfigurableBeacon beacon = controller.currentBeacon.getBeaconTagDevice();
        BeaconUpdateConfigurationRequest request = new BeaconUpdateConfigurationRequest();
        request.setBootloaderCrc(beacon.bootloaderCrc);
        request.setFirmwareCrc(beacon.firmwareCrc);
        request.setConfigurationId(controller.currentBeacon.getConfigurationId());
        request.setConfigurationLabel(controller.currentBeacon.getConfigurationLabel());
        request.setMac(controller.currentBeacon.getMac());
        request.setStatus(controller.status);
        controller.serverClient.sendUpdateStatus(request);
    }

}
