/*
 * Holds the details of one purchase until a session arrives, then sends them as a PurchaseRequest
 * with the session id, app version and referrer. Sessions on the open plan get no request, only a
 * logged warning.
 */
package net.brinenor.tracking.android;

/**
 * 購入アクションを送信する。
 */
final class PurchaseAction implements TrackerImpl.ConfigCallback {

	private TrackerImpl tracker = null;
	private String callDate;
	private double subtotal;
	private double tax;
	private double shipping;
	private double discount;
	/**
	 * Kept by reference and passed on as is to the request.
	 */
	private Item[] items;

	PurchaseAction(final TrackerImpl tracker, final String callDate,
			final double subtotal, final double tax, final double shipping,
			final double discount, final Item[] items) {
		this.tracker = tracker;
		this.callDate = callDate;
		this.subtotal = subtotal;
		this.tax = tax;
		this.shipping = shipping;
		this.discount = discount;
		this.items = items;
	}

	@Override
	public void onConfigReceived(final Session session) {
		if (!session.isOpenPlan()) {
			this.tracker.eventSender.send(new PurchaseRequest(session.id, this.tracker
					.getAppVersion(), this.tracker.getReferrer(), this.callDate, this.subtotal, this.tax,
					this.shipping,
					this.discount, this.items));
		} else {
			Log.warn("This feature is not available in the open-plan.");
		}
	}

}
