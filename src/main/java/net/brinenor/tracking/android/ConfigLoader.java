package net.brinenor.tracking.android;

import android.content.Context;

/**
 * Loads the device id for a context and hands it to a callback on the main thread.
 */
final class ConfigLoader {

    /**
     * One shared instance. with stores the context on it, so with must come before each load.
     */
    private static final ConfigLoader INSTANCE = new ConfigLoader();

    private Context context;

    private ConfigLoader() {
    }

    static ConfigLoader getInstance() {
        return INSTANCE;
    }

    ConfigLoader with(Context context) {
        this.context = context;
        return this;
    }

    void load(ResultCallback<String> callback) {
        DeviceIdProvider.getInstance().fetchId(context).setCallback(callback);
    }
}
