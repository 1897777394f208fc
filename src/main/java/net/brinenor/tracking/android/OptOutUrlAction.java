package net.brinenor.tracking.android;

final class OptOutUrlAction implements ResponseParser.Callback {

    private OptOutUrlCallback owner;
    private String url;

    OptOutUrlAction(OptOutUrlCallback owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    /**
     * Always answers the callback; a missing session gives timestamp 0 instead of no answer.
     */
    @Override
    public final void onResponse(Session session) {
        if (null != session) {
            String shareUrl = TrackingConfig.buildOptoutUrl(owner.tracker.appKey,
                    url,
                    owner.tracker.getAppVersion(),
                    session.timestamp);
            owner.callback.onGetOptoutUrl(shareUrl);
        } else {
            String shareUrl = TrackingConfig.buildOptoutUrl(owner.tracker.appKey,
                    url,
                    owner.tracker.getAppVersion(),
                    0L);
            owner.callback.onGetOptoutUrl(shareUrl);
        }
    }
}
