/*
 * Hands out one tracker per app key from a map shared across the process. The tracker is created
 * on the first request for its key, with the application context, after the dev-mode setting is
 * loaded.
 */
package net.brinenor.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The start: hands out the one tracker for an app key.
 */
public final class Tracking {

    static final Map<String, TrackerImpl> trackers = new HashMap<>();

    private Tracking() {
    }

    /**
     * Synchronized so that two threads asking for the same new key still share one TrackerImpl.
     */
    public static synchronized Nex8Tracker getTracker(Context context, String appKey) {
        TrackerImpl tracker = trackers.get(appKey);
        if (null == tracker) {
            Context appContext = context.getApplicationContext();
            // Dev mode is read only when a tracker is created for a new key, so changing the
            // setting later does not affect existing trackers.
            TrackingConfig.loadDevMode(appContext);
            tracker = new TrackerImpl(appContext, appKey);
            trackers.put(appKey, tracker);
        }
        return tracker;
    }
}
