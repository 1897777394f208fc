package net.brinenor.tracking.android;

/**
 * Takes the loaded device id and hands the opt-out URL for it to the app's callback.
 */
final class OptOutUrlCallback implements ResultCallback<String> {

    final TrackerImpl tracker;
    final Nex8Tracker.Callback callback;

    OptOutUrlCallback(TrackerImpl tracker, Nex8Tracker.Callback callback) {
        this.tracker = tracker;
        this.callback = callback;
    }

    @Override
    public final void onComplete(String deviceId, Exception exception) {
        // The action gets this object, which holds the app's callback, and the device id along
        // with the session.
        tracker.settings.parseSession(deviceId, new OptOutUrlAction(this, deviceId));
    }
}
