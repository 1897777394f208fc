package net.brinenor.tracking.android;

/**
 * Opens the install URL in a browser, built from the loaded result string.
 */
final class BrowserRedirectCallback implements ResultCallback {

    private TrackerImpl tracker;

    BrowserRedirectCallback(TrackerImpl tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onComplete(Object result, Exception exception) {
        // The exception argument is ignored; the result is cast to String and used even when it is
        // null.
        redirectToUrl((String) result);
    }

    private void redirectToUrl(String deviceId) {
        String installUrl = TrackingConfig.buildInstallUrl(tracker.appKey, deviceId, tracker.getAppVersion());
        tracker.openUrl(installUrl);
    }
}
