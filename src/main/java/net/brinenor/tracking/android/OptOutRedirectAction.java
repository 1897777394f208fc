/*
 * Opens the opt-out URL in a browser, through the tracker of the owning OptOutTrackingCallback,
 * once a response has been parsed.
 */
package net.brinenor.tracking.android;

final class OptOutRedirectAction implements ResponseParser.Callback {

    private OptOutTrackingCallback owner;
    private String deviceId;

    OptOutRedirectAction(OptOutTrackingCallback owner, String deviceId) {
        this.owner = owner;
        this.deviceId = deviceId;
    }

    @Override
    public final void onResponse(Session session) {
        // A null session still yields a URL, because the timestamp falls back to 0L; the browser
        // is opened in both branches.
        if (null != session) {
            String optOutUrl = TrackingConfig.buildOptoutUrl(owner.tracker.appKey,
                    deviceId,
                    owner.tracker.getAppVersion(),
                    session.timestamp);
            owner.tracker.openUrl(optOutUrl);
        } else {
            String optOutUrl = TrackingConfig.buildOptoutUrl(owner.tracker.appKey,
                    deviceId,
                    owner.tracker.getAppVersion(),
                    0L);
            owner.tracker.openUrl(optOutUrl);
        }
    }
}
