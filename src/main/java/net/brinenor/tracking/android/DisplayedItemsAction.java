/*
 * Holds items that TrackerImpl.displayedItems has already checked against the stock rules. Once a
 * Session arrives, it sends them as a DisplayedItemsRequest with the session id, app version and
 * referrer; open-plan sessions only log and stop.
 */
package net.brinenor.tracking.android;

final class DisplayedItemsAction implements TrackerImpl.ConfigCallback {

    private TrackerImpl tracker;
    private Item[] items;

    DisplayedItemsAction(TrackerImpl tracker, Item[] items) {
        this.tracker = tracker;
        this.items = items;
    }

    @Override
    public final void onConfigReceived(Session session) {
        if (session.isOpenPlan()) {
            Log.info("This feature is not available in the open-plan.");
            return;
        }

        EventRequest request = new DisplayedItemsRequest(session.id,
                tracker.getAppVersion(),
                tracker.getReferrer(),
                items);
        tracker.eventSender.send(request);
    }
}
