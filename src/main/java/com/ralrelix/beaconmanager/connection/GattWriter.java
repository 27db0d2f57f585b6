package com.ralrelix.beaconmanager.connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.security.InvalidParameterException;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Serializes GATT requests so only one is outstanding at a time. The next request is issued only
 * from the completion callback of the previous one.
 */
final class GattWriter
{
    /**
     * Only events delivered to this forwarder advance the queue. Events that bypass it leave
     * current set and stall every later request.
     */
    CallbackForwarder callbackForwarder = new CallbackForwarder();

    // Each characteristic read/write request is held in this class.
    // If notifyCharacteristic is not NULL, it will be enabled ahead
    // of the read or write request taking place.
    final class WriteRequest
    {
        int type;
        byte[] value;
        BluetoothGattCharacteristic characteristic;
        BluetoothGattCharacteristic notifyCharacteristic;
    }

    static final class WriteType
    {
        public static final int READ = 0x01;
        public static final int WRITE = 0x02;
    }

    WriteRequest current;
    /**
     * The head stays queued while it is in flight. Only the read and write callbacks remove it.
     */
    Queue<WriteRequest> pending = new ConcurrentLinkedQueue<>();
    BluetoothGatt gatt;
    /**
     * Standard Client Characteristic Configuration descriptor. Writing ENABLE_NOTIFICATION_VALUE
     * to it turns notifications on at the device.
     */
    private UUID notificationDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Compared by reference. Consecutive requests that share a notify characteristic enable it
     * only once.
     */
    private BluetoothGattCharacteristic lastNotifiedCharacteristic;

    BluetoothGattCallback callback;

    GattWriter(BluetoothGattCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Enqueues a request to write a characteristic value to the BLE device.
     * @param characteristic the characteristic we're attempting to write to
     * @param value the value for the characteristic
     * @param notifyCharacteristic an (optional) characteristic that needs to be enabled for notifications to ensure the success of {@code characteristic} being written
     */
    final void enqueueWrite(BluetoothGattCharacteristic characteristic, byte[] value, BluetoothGattCharacteristic notifyCharacteristic)
    {
        // Checked before anything is queued, so a throwing call leaves the queue unchanged.
        if (gatt == null)
        {
            throw new InvalidParameterException("Unable to write characteristic because gatt connection is NULL");
        }

        WriteRequest request = new WriteRequest();
        request.type = WriteType.WRITE;
        request.characteristic = characteristic;
        request.value = value;
        request.notifyCharacteristic = notifyCharacteristic;
        pending.add(request);
        // Sent at once only when nothing is in flight; otherwise it waits for the current
        // request's callback.
        processNext();
    }

    /**
     * Enqueues a request to read a characteristic value from the BLE device.
     * @param characteristic the characteristic we're attempting to read
     */
    final void enqueueRead(BluetoothGattCharacteristic characteristic)
    {
        if (gatt == null)
        {
            throw new InvalidParameterException("Unable to read characteristic because gatt connection is NULL");
        }

        WriteRequest request = new WriteRequest();
        request.type = WriteType.READ;
        request.characteristic = characteristic;
        pending.add(request);
        processNext();
    }

    /**
     * processNext takes the next request in the pending queue (assuming current is null),
     * checks to see if the characteristic that needs a write needs notifications enabled,
     * and kicks off the request.
     */
    final void processNext()
    {
        if (current == null)
        {
            // peek, not poll, so the request stays at the head until its completion callback
            // removes it.
            current = pending.peek();

            if (current != null)
            {
                // If we need to enable notifications on the characteristic in order for the write to go through, enable it first.
                if (current.notifyCharacteristic != null && current.notifyCharacteristic != lastNotifiedCharacteristic)
                {
                    // First enable the characteristic so that later responses for the write get properly notified.
                    gatt.setCharacteristicNotification(current.notifyCharacteristic, true);
                    BluetoothGattDescriptor descriptor = current.notifyCharacteristic.getDescriptor(notificationDescriptorUuid);

                    // With no such descriptor, notifications are set only locally and the request
                    // goes straight to its read or write.
                    if(descriptor != null)
                    {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                        lastNotifiedCharacteristic = current.notifyCharacteristic;
                        // The descriptor write is the in-flight operation, so current stays set.
                        // onDescriptorWrite then peeks this same request again and, now that
                        // lastNotifiedCharacteristic matches, sends it.
                        return;
                    }
                }

                if (current != null)
                {
                    switch (current.type)
                    {
                        case WriteType.WRITE:
                            current.characteristic.setValue(current.value);
                            gatt.writeCharacteristic(current.characteristic);
                            break;
                        case WriteType.READ:
                            gatt.readCharacteristic(current.characteristic);
                            break;
                    }
                }
            }
        }
    }

    // Forwards the GATT callbacks to the wrapped callback, advancing the request queue as requests complete.
    final class CallbackForwarder extends BluetoothGattCallback
    {

        @Override
        public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            // Remove the finished head before processNext; otherwise peek returns it and it is
            // sent twice.
            pending.remove();
            current = null;
            processNext();
            // The listener runs after the next queued request has already been issued.
            callback.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            pending.remove();
            current = null;
            processNext();
            callback.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            // No remove here, because the head is the request that waited for this descriptor and
            // still has to be sent.
            current = null;
            processNext();
            callback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            callback.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            callback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public final void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            callback.onServicesDiscovered(gatt, status);
        }
    }
}
