/*
 * Drives one connection to a configurable beacon as a chain of GATT steps. After connecting it
 * discovers services, picks the primary or secondary service, then reads mode, bootloader CRC, app
 * CRC, interface CRC and MAC in turn. Each step is started by the previous read's callback and
 * tracked in beacon.state. Once the beacon is CONFIGURABLE, callers may send parameter records,
 * configuration groups or a firmware image. Command answers arrive as notifications and are
 * matched in order against the queue of records sent; failures post onRetry.
 */
package com.ralrelix.beaconmanager.connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralrelix.beaconmanager.model.BeaconParameterOption;
import com.ralrelix.beaconmanager.model.GMBLConfigurableBeacon;
import com.ralrelix.beaconmanager.model.GMBLConfigurableBeacon.BeaconState;
import com.ralrelix.proximity.util.HexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * One GATT session with a configurable beacon. Every request goes through a GattWriter, and every
 * ControllerCallbacks event is posted to the main thread.
 *
 * The beacon's service is primaryServiceUuid, or secondaryServiceUuid for a secure beacon:
 * - mode: one byte, MODE_BOOTLOADER when no application is present, MODE_APPLICATION otherwise.
 *   Writing MODE_BOOTLOADER starts a firmware image; writing MODE_APPLICATION after the image
 *   starts it.
 * - firmware: the image, written in chunks of at most FIRMWARE_CHUNK bytes.
 * - bootloader, app and interface CRCs: four bytes each, sent to the server as hex text; mac: six
 *   bytes, sent as colon-separated hex.
 * - command (notifies): on the primary service a read record {id, length} or a write record
 *   {id, length, value...} (little-endian), each answered by {id, flags, length, value...} with the
 *   parameter's value after the record, flags 0xFF for a parameter the beacon lacks. On the
 *   secondary service a configuration group (the bytes of its hex text), answered by one byte,
 *   GROUP_APPLIED when the beacon applied it.
 */
final class BeaconConfigurator extends BluetoothGattCallback {

    private static final String tag = "BeaconConfigurator";
    static final byte MODE_BOOTLOADER = 0x00;
    static final byte MODE_APPLICATION = 0x01;
    /**
     * A 45-byte image is therefore written as chunks of 20, 20 and 5 bytes.
     */
    static final int FIRMWARE_CHUNK = 20;
    static final byte GROUP_APPLIED = 0x00;

    private final GMBLConfigurableBeacon beacon;
    private final BeaconConfigUpdater.ControllerCallbacks callbacks;
    /**
     * connect passes this writer's callbackForwarder to connectGatt and stores the returned gatt
     * on the writer for all later requests.
     */
    private final GattWriter writer = new GattWriter(this);
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set in onServicesDiscovered and used by read to look up characteristics, so no read can run
     * before discovery.
     */
    private BluetoothGattService service;
    // Records (or groups) sent on the command characteristic, in the order their answers arrive.
    private final Queue<byte[]> sent = new LinkedList<byte[]>();
    /**
     * One result text per answered configuration group, in the order the groups were sent.
     */
    private final List<String> groupResults = new ArrayList<String>();
    /**
     * readsAnswered and writesFailed summarise the current writeParameters batch and decide which
     * callback its last answer raises.
     */
    private boolean readsAnswered;
    private boolean writesFailed;
    /**
     * Set by setFirmware and compared with the app CRC read back after flashing.
     */
    private String imageCrc;

    BeaconConfigurator(GMBLConfigurableBeacon beacon, BeaconConfigUpdater.ControllerCallbacks callbacks) {
        this.beacon = beacon;
        this.callbacks = callbacks;
    }

    // connectGatt does not read its Context, and the session is given none.
    void connect() {
        writer.gatt = beacon.device.connectGatt(null, false, writer.callbackForwarder);
    }

    /**
     * Can be called repeatedly. onDisconnected follows once the link is down.
     */
    void disconnect() {
        // The state check makes repeated calls, and calls after the link has already dropped, do
        // nothing.
        if (writer.gatt != null && beacon.state != BeaconState.DISCONNECTED) {
            writer.gatt.disconnect();
        }
    }

    /**
     * Each record is a read record or a write record; null records are skipped. When every record
     * is answered, onConfigurationReady follows if any was a read, else onUpdateStatus.
     */
    void writeParameters(List<byte[]> records) {
        // The flags are cleared so that answers from an earlier batch cannot change this batch's
        // outcome.
        readsAnswered = false;
        writesFailed = false;
        List<byte[]> batch = new ArrayList<byte[]>();
        for (byte[] record : records) {
            if (record != null) {
                batch.add(record);
            }
        }
        // With nothing to send, success is posted at once, and the send that follows queues
        // nothing.
        if (batch.isEmpty()) {
            raiseUpdateStatus("success");
        }
        send(batch);
    }

    /**
     * Flashes the image; onFirmwareDownloaded follows when the beacon runs it, onAbort when not.
     */
    void setFirmware(byte[] image) {
        // UPDATING_FIRMWARE routes the final app CRC read in onCharacteristicRead to the image
        // comparison instead of the connection chain.
        beacon.state = BeaconState.UPDATING_FIRMWARE;
        CRC32 crc = new CRC32();
        crc.update(image);
        // %08X gives eight uppercase hex digits, zero-padded: a CRC of 0x1A2B3C becomes 001A2B3C.
        imageCrc = String.format("%08X", crc.getValue());
        // The order matters: the bootloader mode write opens the image, the chunks follow in
        // order, the application mode write starts the image, and only then is the app CRC read.
        writer.enqueueWrite(beacon.modeCharacteristic, new byte[]{MODE_BOOTLOADER}, null);
        for (int i = 0; i < image.length; i += FIRMWARE_CHUNK) {
            writer.enqueueWrite(beacon.firmwareCharacteristic,
                    Arrays.copyOfRange(image, i, Math.min(image.length, i + FIRMWARE_CHUNK)), null);
        }
        writer.enqueueWrite(beacon.modeCharacteristic, new byte[]{MODE_APPLICATION}, null);
        read(GMBLConfigurableBeacon.appCrcCharacteristicUuid);
    }

    /**
     * onSecureUpdateResult follows with one result per group.
     */
    void setConfigGroups(List<String> groups) {
        // Results from an earlier call are dropped so the callback reports only these groups.
        groupResults.clear();
        if (groups.isEmpty()) {
            raiseSecureUpdateResult();
        }
        List<byte[]> batch = new ArrayList<byte[]>();
        for (String group : groups) {
            // Each pair of hex characters becomes one byte, so 0A1B gives {0x0A, 0x1B}; a trailing
            // odd character is ignored, and a non-hex pair throws NumberFormatException.
            byte[] bytes = new byte[group.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(group.substring(2 * i, 2 * i + 2), 16);
            }
            batch.add(bytes);
        }
        send(batch);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Discovery starts right away; the read chain begins in onServicesDiscovered.
            beacon.state = BeaconState.CONNECTED;
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && beacon.state != BeaconState.DISCONNECTED) {
            // The state check closes the gatt and posts onDisconnected only once per session, even
            // when a disconnect is reported more than once.
            gatt.close();
            beacon.state = BeaconState.DISCONNECTED;
            handler.post(new Runnable() {
                public void run() {
                    callbacks.onDisconnected();
                }
            });
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        service = gatt.getService(GMBLConfigurableBeacon.primaryServiceUuid);
        // The secure beacon offers the secondary service instead.
        beacon.secure = service == null;
        if (service == null) {
            service = gatt.getService(GMBLConfigurableBeacon.secondaryServiceUuid);
        }
        // A failed discovery, or a device offering neither service, asks the controller to retry;
        // secure has already been set from the primary lookup.
        if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
            retry();
            return;
        }
        // The characteristics are looked up on whichever service was found, so the same steps
        // serve both kinds of beacon.
        beacon.modeCharacteristic = service.getCharacteristic(GMBLConfigurableBeacon.modeCharacteristicUuid);
        beacon.firmwareCharacteristic = service.getCharacteristic(GMBLConfigurableBeacon.firmwareCharacteristicUuid);
        beacon.commandCharacteristic = service.getCharacteristic(GMBLConfigurableBeacon.commandCharacteristicUuid);
        beacon.state = BeaconState.VERIFYING_CONFIGURABLE;
        // Reading mode starts the chain that onCharacteristicRead continues.
        writer.enqueueRead(beacon.modeCharacteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue();
        // A failed or empty read posts onRetry and leaves the state unchanged, so the chain stops
        // at this step.
        if (status != BluetoothGatt.GATT_SUCCESS || value == null) {
            retry();
            return;
        }
        // Each state stores the value just read, moves to the next state and requests the next
        // read, so the state always names the read in flight.
        switch (beacon.state) {
            case VERIFYING_CONFIGURABLE:
                // MODE_BOOTLOADER here means the beacon holds no application.
                beacon.emptyApp = value[0] == MODE_BOOTLOADER;
                beacon.state = BeaconState.READING_BOOTLOADER_CRC;
                read(GMBLConfigurableBeacon.bootloaderCharacteristicUuid);
                break;
            case READING_BOOTLOADER_CRC:
                beacon.bootloaderCrc = HexUtils.toHex(value);
                beacon.state = BeaconState.READING_APP_CRC;
                read(GMBLConfigurableBeacon.appCrcCharacteristicUuid);
                break;
            case READING_APP_CRC:
                beacon.firmwareCrc = HexUtils.toHex(value);
                beacon.state = BeaconState.READING_INTERFACE_CRC;
                read(GMBLConfigurableBeacon.interfaceCrcCharacteristicUuid);
                break;
            case READING_INTERFACE_CRC:
                // The interface CRC is only logged, never stored on the beacon.
                Log.d(tag, "Interface CRC " + HexUtils.toHex(value));
                beacon.state = BeaconState.VERIFYING_MAC;
                writer.enqueueRead(service.getCharacteristic(GMBLConfigurableBeacon.macCharacteristicUuid));
                break;
            case VERIFYING_MAC:
                StringBuilder mac = new StringBuilder();
                // Each byte is rendered through HexUtils.toHex and joined with colons, so six
                // bytes give six fields separated by five colons.
                for (byte b : value) {
                    mac.append(mac.length() > 0 ? ":" : "").append(HexUtils.toHex(new byte[]{b}));
                }
                beacon.mac = mac.toString();
                beacon.state = BeaconState.CONFIGURABLE;
                handler.post(new Runnable() {
                    public void run() {
                        callbacks.onBeaconConnected(beacon);
                    }
                });
                break;
            case UPDATING_FIRMWARE:
                // A match shows the beacon runs the new image, so firmwareCrc takes the image's
                // value; any other value fails the update.
                if (HexUtils.toHex(value).equals(imageCrc)) {
                    beacon.firmwareCrc = imageCrc;
                    beacon.state = BeaconState.CONFIGURABLE;
                    handler.post(new Runnable() {
                        public void run() {
                            callbacks.onFirmwareDownloaded();
                        }
                    });
                } else {
                    beacon.state = BeaconState.FIRMWARE_FAILED;
                    handler.post(new Runnable() {
                        public void run() {
                            callbacks.onAbort();
                        }
                    });
                }
                break;
            // Reads in any other state are ignored.
            default:
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only failed writes are acted on here.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            retry();
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] answer = characteristic.getValue();
        // Answers arrive in the order the records were written, so each notification belongs to
        // the oldest record still pending; a notification with nothing pending is dropped.
        byte[] record = sent.poll();
        if (record == null) {
            return;
        }
        if (beacon.secure) {
            // A secure beacon answers each group with one status byte.
            groupResults.add(answer[0] == GROUP_APPLIED ? "success" : "failed");
            if (sent.isEmpty()) {
                raiseSecureUpdateResult();
            }
            return;
        }
        BeaconParameterOption option = new BeaconParameterOption();
        option.kind = answer[0];
        option.flags = answer[1];
        // The length is a signed byte, so only lengths 1 to 127 copy a payload.
        option.length = answer[2];
        if (option.length > 0) {
            option.payload = Arrays.copyOfRange(answer, 3, 3 + option.length);
        }
        // A two-byte record is a read record, {id, length}; its answer is stored on the beacon,
        // keyed by the hex text of the id.
        if (record.length == 2) {
            beacon.putOption(HexUtils.toHex(new byte[]{option.kind}), option);
            readsAnswered = true;
        } else if (option.flags == (byte) 0xff || !Arrays.equals(option.payload, Arrays.copyOfRange(record, 2, record.length))) {
            // The write failed because the beacon lacks the parameter or echoed a different value;
            // writing {0x05, 0x01, 0x0A} succeeds only when the answer's payload is {0x0A}.
            writesFailed = true;
        }
        // Only the batch's last answer raises a callback; a batch containing any read reports
        // onConfigurationReady, even if writes in it failed.
        if (sent.isEmpty()) {
            if (readsAnswered) {
                handler.post(new Runnable() {
                    public void run() {
                        callbacks.onConfigurationReady();
                    }
                });
            } else {
                raiseUpdateStatus(writesFailed ? "failed" : "success");
            }
        }
    }

    // All are queued before the first is sent, since answers may come while sending.
    private void send(List<byte[]> batch) {
        sent.addAll(batch);
        for (byte[] record : batch) {
            writer.enqueueWrite(beacon.commandCharacteristic, record, beacon.commandCharacteristic);
        }
    }

    /**
     * The characteristic is also stored as the beacon's crcCharacteristic, replacing the one from
     * the previous read.
     */
    private void read(UUID uuid) {
        beacon.crcCharacteristic = service.getCharacteristic(uuid);
        writer.enqueueRead(beacon.crcCharacteristic);
    }

    private void retry() {
        handler.post(new Runnable() {
            public void run() {
                callbacks.onRetry();
            }
        });
    }

    private void raiseUpdateStatus(final String status) {
        handler.post(new Runnable() {
            public void run() {
                callbacks.onUpdateStatus(status);
            }
        });
    }

    private void raiseSecureUpdateResult() {
        // The results are copied before posting, so a later setConfigGroups that clears the list
        // cannot change what the callback receives.
        final List<String> results = new ArrayList<String>(groupResults);
        handler.post(new Runnable() {
            public void run() {
                callbacks.onSecureUpdateResult(results);
            }
        });
    }
}
