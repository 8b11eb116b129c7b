/*
 * Replaces Robolectric's BLE advertiser shadow so that every startAdvertising call still goes
 * through the stock shadow and then adds that advertisement's manufacturer-specific bytes for id
 * 0x2626 to one shared list. Tests read the list afterwards, so each of several overlapping
 * advertisements leaves its own entry, in start order.
 */
package com.renterel.ble.foloveyou.device;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Robolectric's advertiser, keeping the AiDou payload of every advertisement, so that bursts that overlap can each be read. */
@Implements(BluetoothLeAdvertiser.class)
public class RecordingAdvertiser extends ShadowBluetoothLeAdvertiser {
    /**
     * Static, so tests read it without holding the shadow instance. The synchronized wrapper lets
     * several threads add at once. Nothing here clears it.
     */
    static final List<byte[]> payloads = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    @Override
    protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
        super.startAdvertising(settings, data, callback);
        // The stock shadow runs first, so its own bookkeeping is unchanged. SparseArray.get
        // returns null when the data carries no entry for that id, and that null is added too.
        payloads.add(data.getManufacturerSpecificData().get(0x2626));
    }
}
