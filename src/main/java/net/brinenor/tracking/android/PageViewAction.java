/*
 * Sends a PageViewRequest for a URL that TrackerImpl.pageView has checked as non-empty, using the
 * loaded Session's id, app version and stored referrer; open-plan sessions only get an info log.
 */
package net.brinenor.tracking.android;

final class PageViewAction implements TrackerImpl.ConfigCallback {

    private TrackerImpl tracker;
    private String url;

    PageViewAction(TrackerImpl tracker, String url) {
        this.tracker = tracker;
        this.url = url;
    }

    @Override
    public final void onConfigReceived(Session session) {
        if (session.isOpenPlan()) {
            Log.info("This feature is not available in the open-plan.");
            return;
        }

        EventRequest request = new PageViewRequest(session.id,
                tracker.getAppVersion(),
                tracker.getReferrer(),
                url);
        tracker.eventSender.send(request);
    }
}
