package net.brinenor.tracking.android;

/**
 * Takes the loaded device id and opens the opt-out URL for it in the browser.
 */
final class OptOutTrackingCallback implements ResultCallback<String> {

    final TrackerImpl tracker;

    OptOutTrackingCallback(TrackerImpl tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onComplete(String deviceId, Exception exception) {
        // The redirect action gets the device id along with the fetched session.
        tracker.settings.parseSession(deviceId, new OptOutRedirectAction(this, deviceId));
    }
}
