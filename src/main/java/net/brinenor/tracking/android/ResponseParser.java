package net.brinenor.tracking.android;

import java.util.concurrent.ExecutionException;

/**
 * Tracker settings: fetches the session config for a device from the configuration endpoint.
 */
final class ResponseParser {

    private final String appKey;
    private final String appVersion;

    ResponseParser(String appKey, String appVersion) {
        this.appKey = appKey;
        this.appVersion = appVersion;
    }

    /**
     * Zero counts as valid. NaN fails, because every comparison with NaN is false.
     */
    static boolean isValidPrice(double price) {
        return price >= 0;
    }

    /**
     * Waits for the session; not for the main thread.
     */
    Session parseSession(String deviceId) throws InterruptedException, ExecutionException {
        // get blocks until the fetch ends, and throws ExecutionException when the fetch failed.
        return fetch(deviceId).get();
    }

    /**
     * Hands the session to the callback on the main thread, or null when it could not be had.
     */
    void parseSession(String deviceId, final Callback callback) {
        // A failure is logged and passed on as a null session, so the callback has a single case
        // to check.
        fetch(deviceId).setCallback(new ResultCallback<Session>() {
            @Override
            public void onComplete(Session session, Exception exception) {
                if (null != exception) Log.warn("Failed to get the session config.", exception);
                callback.onResponse(null == exception ? session : null);
            }
        });
    }

    private Future<Session> fetch(String deviceId) {
        return HttpFetcher.getInstance().fetch(new TrackingRequest(appKey, deviceId, appVersion));
    }

    interface Callback {
        void onResponse(Session session);
    }
}
