package com.valnovia.netgps.model;

import java.util.UUID;

/**
 * The device id: a random UUID made on the first start and kept in the store.
 */
public class DeviceIds {
    static final String TAG = "com.valnovia.netgps.model.DeviceIds";

    public static UUID getOrCreate(Logger logger, LocalStore localStore) {
        String stored = localStore.getString("pref_device_id", null);
        if (stored != null) {
            try {
                return UUID.fromString(stored);
            } catch (IllegalArgumentException e) {
                logger.log(TAG, 2, "invalid stored device id " + stored);
            }
        }
        UUID id = UUID.randomUUID();
        localStore.putString("pref_device_id", id.toString());
        localStore.commit(true);
        return id;
    }
}
