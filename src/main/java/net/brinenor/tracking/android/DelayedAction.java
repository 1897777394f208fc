/*
 * Once a session arrives, sends a DelayedRequest carrying the session id, the tracker's app
 * version and referrer, and the stored elapsed seconds.
 */
package net.brinenor.tracking.android;

final class DelayedAction implements TrackerImpl.ConfigCallback {
	private TrackerImpl tracker = null;
	private long elapsedSeconds;

	DelayedAction(final TrackerImpl tracker,final long elapsedSeconds) {
		this.tracker = tracker;
		this.elapsedSeconds = elapsedSeconds;
	}

	@Override
	public void onConfigReceived(final Session session) {
		this.tracker.eventSender.send(new DelayedRequest(session.id, this.tracker.getAppVersion(), this.tracker
				.getReferrer(), this.elapsedSeconds));
	}
}
