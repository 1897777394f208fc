/*
 * Builds the opt-out URL once a response is parsed and hands it to the app's callback held by the
 * owning OptOutUrlCallback, instead of opening a browser.
 */
package net.brinenor.tracking.android;

final class OptOutUrlAction implements ResponseParser.Callback {

    private OptOutUrlCallback owner;
    private String deviceId;

    OptOutUrlAction(OptOutUrlCallback owner, String deviceId) {
        this.owner = owner;
        this.deviceId = deviceId;
    }

    @Override
    public final void onResponse(Session session) {
        // Without a session the timestamp is 0L, so the callback is still invoked exactly once
        // with a URL.
        if (null != session) {
            String optOutUrl = TrackingConfig.buildOptoutUrl(owner.tracker.appKey,
                    deviceId,
                    owner.tracker.getAppVersion(),
                    session.timestamp);
            owner.callback.onGetOptoutUrl(optOutUrl);
        } else {
            String optOutUrl = TrackingConfig.buildOptoutUrl(owner.tracker.appKey,
                    deviceId,
                    owner.tracker.getAppVersion(),
                    0L);
            owner.callback.onGetOptoutUrl(optOutUrl);
        }
    }
}
