package net.brinenor.tracking.android;

/**
 * Sends a page view for the given URL, unless the session is on the open plan.
 */
final class PageViewAction implements TrackerImpl.ConfigCallback {

    private TrackerImpl tracker;
    private String query;

    PageViewAction(TrackerImpl tracker, String query) {
        this.tracker = tracker;
        this.query = query;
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
                query);
        tracker.eventSender.send(request);
    }
}
