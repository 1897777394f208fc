/*
 * Once a session arrives, sends a MemberRequest for the stored member, unless the session is on
 * the open plan, where it only logs a warning.
 */
package net.brinenor.tracking.android;

final class MemberAction implements TrackerImpl.ConfigCallback {
	private TrackerImpl tracker = null;
	private Member member;

	MemberAction(final TrackerImpl tracker, final Member member) {
		this.tracker = tracker;
		this.member = member;
	}

	@Override
	public void onConfigReceived(final Session session) {
		if (!session.isOpenPlan()) {
			this.tracker.eventSender.send(new MemberRequest(session.id, this.tracker
					.getAppVersion(), this.tracker.getReferrer(), this.member));
		} else {
			Log.warn("This feature is not available in the open-plan.");
		}
	}
}
