/*
 * Defers an install event for a referrer until a Session is loaded, then delegates to
 * tracker.sendInstallEvent, with no open-plan check.
 */
package net.brinenor.tracking.android;

final class InstallReferrerAction implements TrackerImpl.ConfigCallback {

    private TrackerImpl tracker;
    private String referrer;

    InstallReferrerAction(TrackerImpl tracker, String referrer) {
        this.tracker = tracker;
        this.referrer = referrer;
    }

    @Override
    public final void onConfigReceived(Session session) {
        tracker.sendInstallEvent(session, referrer);
    }
}
