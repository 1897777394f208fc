/*
 * Sends a ShoppingCartRequest for items that TrackerImpl.addedToShippingCart has checked with the
 * PRICE rules (quantity and amountPrice set), using the loaded Session; open-plan sessions only
 * log and return.
 */
package net.brinenor.tracking.android;

final class ShoppingCartAction implements TrackerImpl.ConfigCallback {

    private TrackerImpl tracker;
    private Item[] items;

    ShoppingCartAction(TrackerImpl tracker, Item[] items) {
        this.tracker = tracker;
        this.items = items;
    }

    @Override
    public final void onConfigReceived(Session session) {
        if (session.isOpenPlan()) {
            Log.info("This feature is not available in the open-plan.");
            return;
        }

        EventRequest request = new ShoppingCartRequest(session.id,
                tracker.getAppVersion(),
                tracker.getReferrer(),
                items);
        tracker.eventSender.send(request);
    }
}
