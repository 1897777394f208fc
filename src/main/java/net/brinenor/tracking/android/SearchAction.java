/*
 * Sends a SearchRequest with the keyword once a Session is loaded. TrackerImpl.searchedItems does
 * not validate the keyword first, so a null or empty word reaches the request. Open-plan sessions
 * stop with an info log.
 */
package net.brinenor.tracking.android;

final class SearchAction implements TrackerImpl.ConfigCallback {

    private TrackerImpl tracker;
    private String keyword;

    SearchAction(TrackerImpl tracker, String keyword) {
        this.tracker = tracker;
        this.keyword = keyword;
    }

    @Override
    public final void onConfigReceived(Session session) {
        if (session.isOpenPlan()) {
            Log.info("This feature is not available in the open-plan.");
            return;
        }

        EventRequest request = new SearchRequest(session.id,
                tracker.getAppVersion(),
                tracker.getReferrer(),
                keyword);
        tracker.eventSender.send(request);
    }
}
