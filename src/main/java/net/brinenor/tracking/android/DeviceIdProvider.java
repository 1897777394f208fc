/*
 * Returns the device id as a future that is already completed when it is handed back, holding the
 * device's ANDROID_ID setting.
 */
package net.brinenor.tracking.android;

import android.content.Context;
import android.provider.Settings;

/**
 * Gives the device id: the device's ANDROID_ID.
 */
final class DeviceIdProvider {

    private static final DeviceIdProvider INSTANCE = new DeviceIdProvider();

    private DeviceIdProvider() {
    }

    static DeviceIdProvider getInstance() {
        return INSTANCE;
    }

    Future<String> fetchId(Context context) {
        ResultFuture<String> future = new ResultFuture<>();
        // The setting is read on the calling thread; a null or empty value is passed on unchanged.
        future.complete(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        return future;
    }
}
