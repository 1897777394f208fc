package net.brinenor.tracking.android;

final class OptOutRedirectAction implements ResponseParser.Callback {

    private OptOutTrackingCallback owner;
    private String url;

    OptOutRedirectAction(OptOutTrackingCallback owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    /**
     * Without a session the opt-out URL is still built and opened, using timestamp 0.
     */
    @Override
    public final void onResponse(Session session) {
        if (null != session) {
            String shareUrl = TrackingConfig.buildOptoutUrl(owner.tracker.appKey,
                    url,
                    owner.tracker.getAppVersion(),
                    session.timestamp);
            owner.tracker.openUrl(shareUrl);
        } else {
            String shareUrl = TrackingConfig.buildOptoutUrl(owner.tracker.appKey,
                    url,
                    owner.tracker.getAppVersion(),
                    0L);
            owner.tracker.openUrl(shareUrl);
        }
    }
}
