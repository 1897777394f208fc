/*
 * Reports an app open for the loaded Session, then handles one-time first-launch work and any
 * referrer that arrived but was never sent.
 */
package net.brinenor.tracking.android;

final class OpenAppAction implements TrackerImpl.ConfigCallback {

    private TrackerImpl tracker;

    OpenAppAction(TrackerImpl tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onConfigReceived(Session session) {
        AppOpenRequest appOpenRequest = new AppOpenRequest(tracker.context,
                session.id,
                tracker.getAppVersion(),
                tracker.getReferrer());
        tracker.eventSender.send(appOpenRequest);

        // The local first-open flag is cleared before the redirect check, so the browser redirect
        // can only happen on the first local open, and only when the session also reports
        // firstOpen.
        boolean firstOpen = TrackingRequest.isFirstOpen(tracker.context);
        if (firstOpen) {
            TrackingRequest.markOpened(tracker.context);
            if (session.firstOpen) {
                tracker.fetchRedirectUrl();
            }
        }

        boolean hasReferrer = TrackingRequest.hasReferrer(tracker.context);
        boolean referrerSent = TrackingRequest.isReferrerSent(tracker.context);
        // Unregistering the preference listener before sending keeps PrefsReferrerListener from
        // sending the same referrer again.
        if (hasReferrer && !referrerSent) {
            TrackingRequest.unregisterPrefsListener(tracker.context, tracker.referrerListener);
            String referrer = TrackingRequest.getReferrer(tracker.context);
            tracker.sendInstallEvent(session, referrer);
        }
    }
}
