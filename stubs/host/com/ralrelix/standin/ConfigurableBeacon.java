/*
 * Stand-in for a configurable beacon (the device cannot be had here). Through Robolectric's Bluetooth
 * shadows it advertises the configuration service and answers GATT as the app's BeaconConfigurator
 * speaks to it: it keeps its parameters, CRCs and MAC, applies written parameters, configuration
 * groups (a secure beacon) and firmware images, and drops the link on request.
 */
package com.ralrelix.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;

public class ConfigurableBeacon {
    private static final String BASE = "960c%s-244c-11e2-b299-00a0c60077ad";
    private static final UUID PRIMARY = uuid("4F01"), SECONDARY = uuid("4F02"), MODE = uuid("4F10"),
            FIRMWARE = uuid("4F11"), BOOTLOADER_CRC = uuid("4F12"), APP_CRC = uuid("4F13"),
            INTERFACE_CRC = uuid("4F14"), MAC = uuid("4F15"), COMMAND = uuid("4F16"),
            CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte BOOTLOADER_MODE = 0, APPLICATION_MODE = 1;
    private static final long ADVERTISING_INTERVAL_MS = 100;

    public final BluetoothDevice device;
    private final byte[] mac;
    /** A secure beacon offers the secondary service and takes configuration groups. */
    public final boolean secure;
    /** Parameter id (0..255) to value; each keeps its length. */
    public final Map<Integer, byte[]> parameters = new TreeMap<>();
    public byte[] bootloaderCrc = {0x1B, 0x2C, 0x3D, 0x4E};
    public byte[] interfaceCrc = {0x1F, 0x00, 0x00, 0x02};
    /** The application image; null when only the bootloader is present. */
    public byte[] image;
    /** When set, the next command is not answered: the beacon drops the link instead. */
    public boolean dropLinkOnCommand;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean advertising;
    private BluetoothGatt link;
    private ByteArrayOutputStream flashing;

    public ConfigurableBeacon(String address, boolean secure, byte[] image) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(address.substring(3 * i, 3 * i + 2), 16);
        }
        this.secure = secure;
        this.image = image;
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Starts advertising: every running scan whose filters match hears it, every 100 ms. */
    public void powerOn() {
        advertising = true;
        advertise();
    }

    public void powerOff() {
        advertising = false;
        dropLink();
    }

    public void dropLink() {
        if (link != null) {
            BluetoothGatt gatt = link;
            link = null;
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    private void advertise() {
        if (!advertising) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isEnabled() && link == null) {
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisingData()), -59,
                    SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams scan
                    : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans())) {
                if (scan.scanCallback() != null && (scan.scanFilters() == null || scan.scanFilters().isEmpty()
                        || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
        handler.postDelayed(this::advertise, ADVERTISING_INTERVAL_MS);
    }

    // Flags, then the complete list of 128-bit service UUIDs (little-endian).
    private byte[] advertisingData() {
        UUID service = secure ? SECONDARY : PRIMARY;
        ByteBuffer reversed = ByteBuffer.allocate(16).putLong(service.getMostSignificantBits())
                .putLong(service.getLeastSignificantBits());
        byte[] data = new byte[3 + 2 + 16];
        data[0] = 2;
        data[1] = 0x01;
        data[2] = 0x06;
        data[3] = 17;
        data[4] = 0x07;
        for (int i = 0; i < 16; i++) {
            data[5 + i] = reversed.get(15 - i);
        }
        return data;
    }

    private void accept(BluetoothGatt gatt) {
        link = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(secure ? SECONDARY : PRIMARY,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int read = BluetoothGattCharacteristic.PROPERTY_READ, write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        for (UUID id : new UUID[]{MODE, FIRMWARE, BOOTLOADER_CRC, APP_CRC, INTERFACE_CRC, MAC, COMMAND}) {
            int properties = id == MODE ? read | write : id == FIRMWARE ? write : id == COMMAND
                    ? write | BluetoothGattCharacteristic.PROPERTY_NOTIFY : read;
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(id, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (id == COMMAND) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
                shadow.allowCharacteristicNotification(characteristic);
            }
            service.addCharacteristic(characteristic);
        }
        shadow.addDiscoverableService(service);
        refresh(service);
        shadow.setGattCallback(new Peer(gatt, service, shadow.getGattCallback()));
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    // Sets the readable values.
    private void refresh(BluetoothGattService service) {
        service.getCharacteristic(MODE).setValue(new byte[]{image == null ? BOOTLOADER_MODE : APPLICATION_MODE});
        service.getCharacteristic(BOOTLOADER_CRC).setValue(bootloaderCrc);
        service.getCharacteristic(APP_CRC).setValue(appCrc());
        service.getCharacteristic(INTERFACE_CRC).setValue(interfaceCrc);
        service.getCharacteristic(MAC).setValue(mac);
    }

    private byte[] appCrc() {
        CRC32 crc = new CRC32();
        if (image != null) {
            crc.update(image);
        }
        return ByteBuffer.allocate(4).putInt(image == null ? 0 : (int) crc.getValue()).array();
    }

    // The device's side of one link: acts on the app's writes, and passes every event on to the app
    // later, as a radio link does.
    private final class Peer extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattService service;
        private final BluetoothGattCallback app;

        Peer(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.service = service;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == gatt) {
                link = null;
            }
            handler.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> app.onCharacteristicRead(g, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            handler.post(() -> app.onCharacteristicWrite(g, c, status));
            if (c.getUuid().equals(MODE)) {
                if (value[0] == BOOTLOADER_MODE) {
                    image = null;
                    flashing = new ByteArrayOutputStream();
                } else if (flashing != null && flashing.size() > 0) {
                    image = flashing.toByteArray();
                    flashing = null;
                }
            } else if (c.getUuid().equals(FIRMWARE) && flashing != null) {
                flashing.write(value, 0, value.length);
            } else if (c.getUuid().equals(COMMAND)) {
                if (dropLinkOnCommand) {
                    dropLinkOnCommand = false;
                    handler.post(ConfigurableBeacon.this::dropLink);
                } else {
                    byte[] answer = secure ? applyGroup(value) : command(value);
                    handler.post(() -> {
                        if (link == gatt) {
                            c.setValue(answer);
                            app.onCharacteristicChanged(gatt, c);
                        }
                    });
                }
            }
            refresh(service);
        }
    }

    // {id, length} reads and {id, length, value...} writes a parameter; the answer is
    // {id, flags, length, value...} after it, flags 0xFF for an unknown id or a wrong length.
    private byte[] command(byte[] record) {
        int id = record[0] & 0xFF;
        byte[] value = parameters.get(id);
        if (value != null && record.length > 2) {
            if (record.length - 2 == value.length && record[1] == value.length) {
                parameters.put(id, value = Arrays.copyOfRange(record, 2, record.length));
            } else {
                value = null;
            }
        }
        if (value == null) {
            return new byte[]{record[0], (byte) 0xFF, 0};
        }
        byte[] answer = new byte[3 + value.length];
        answer[0] = record[0];
        answer[2] = (byte) value.length;
        System.arraycopy(value, 0, answer, 3, value.length);
        return answer;
    }

    // A group is a sequence of write records; it is answered {0} when all of them applied, else {1}.
    private byte[] applyGroup(byte[] group) {
        boolean applied = true;
        for (int i = 0; i + 1 < group.length; i += 2 + (group[i + 1] & 0xFF)) {
            byte[] answer = command(Arrays.copyOfRange(group, i, Math.min(group.length, i + 2 + (group[i + 1] & 0xFF))));
            applied &= answer[1] != (byte) 0xFF;
        }
        return new byte[]{(byte) (applied ? 0 : 1)};
    }

    private static UUID uuid(String block) {
        return UUID.fromString(String.format(BASE, block));
    }
}
