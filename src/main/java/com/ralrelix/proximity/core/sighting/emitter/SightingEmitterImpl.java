/*
 * emit builds a key from the sighting's packet version, payload and masked data, then checks the
 * in-memory cache. On a miss it issues a GET, and a successful answer fills the cache and forwards
 * the pair to the BluetoothScanCallback. The map is concurrent, so reads in emit and writes in the
 * response callback need no further locking.
 */
package com.ralrelix.proximity.core.sighting.emitter;

import com.qsl.faar.service.ResponseCallback;
import com.ralrelix.internal.rest.context.TypedRestCall;
import com.ralrelix.proximity.core.bluetooth.BluetoothScanCallback;
import com.ralrelix.proximity.core.settings.DefaultSettings;
import com.ralrelix.proximity.core.settings.ReceiverConfig;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.impl.TransmitterInternal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves the sighted frame (packet version, payload and masked data) to its transmitter through
 * the server, then calls back with the sighting and the transmitter. A frame resolved once is
 * answered from the cache; one the server does not know is dropped.
 */
public class SightingEmitterImpl implements SightingEmitter {
    private final BluetoothScanCallback callback;
    private final DefaultSettings settings;
    private final ReceiverConfig receiverConfig;
    /**
     * Keyed by the full frame string. Entries are never removed, so a transmitter resolved once is
     * reused for the life of this emitter.
     */
    private final Map<String, TransmitterInternal> resolved = new ConcurrentHashMap<String, TransmitterInternal>();

    public SightingEmitterImpl(BluetoothScanCallback callback, DefaultSettings settings, ReceiverConfig receiverConfig,
                               Map<String, String> baseUrls) {
        this.callback = callback;
        this.settings = settings;
        this.receiverConfig = receiverConfig;
    }

    @Override
    public void emit(final Sighting sighting, String receiverUUID) {
        // Concatenates the three hex strings: version "02", payload "0A1B2C3D4E5F6071" and masked
        // data "0047" give "020A1B2C3D4E5F60710047". The same string is both the cache key and the
        // URL path segment.
        final String frame = sighting.getGen4PacketVersion() + sighting.getPayload() + sighting.getGen4MaskedData();
        TransmitterInternal transmitter = resolved.get(frame);
        if (transmitter != null) {
            callback.onSighting(sighting, transmitter);
            return;
        }
        // With the settings path this yields the v10 base + "transmitters/" + frame +
        // "?receiver_uuid=" + UUID, with the UUID appended as it is.
        String url = receiverConfig.getV10ApiBase(settings.transmitterResolvePath + frame + "?receiver_uuid=" + receiverUUID);
        new TypedRestCall<TransmitterInternal>(receiverConfig.restInvoker).get(url, TransmitterInternal.class,
                new ResponseCallback<TransmitterInternal>() {
                    @Override
                    public void onSuccess(TransmitterInternal transmitter) {
                        // If two emits of the same uncached frame happen before the first answer
                        // arrives, both send a GET, and the later put overwrites the entry.
                        resolved.put(frame, transmitter);
                        callback.onSighting(sighting, transmitter);
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {
                    }
                });
    }
}
