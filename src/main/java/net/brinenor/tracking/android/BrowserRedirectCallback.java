package net.brinenor.tracking.android;

/**
 * Opens the install URL in a browser, built from the loaded device id.
 */
final class BrowserRedirectCallback implements ResultCallback<String> {

    private TrackerImpl tracker;

    BrowserRedirectCallback(TrackerImpl tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onComplete(String deviceId, Exception exception) {
        // The exception argument is ignored; the device id is used even when it is null.
        redirectToUrl(deviceId);
    }

    private void redirectToUrl(String deviceId) {
        String installUrl = TrackingConfig.buildInstallUrl(tracker.appKey, deviceId, tracker.getAppVersion());
        tracker.openUrl(installUrl);
    }
}
