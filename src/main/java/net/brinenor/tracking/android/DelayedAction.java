package net.brinenor.tracking.android;

final class DelayedAction implements TrackerImpl.ConfigCallback {
	private TrackerImpl task = null;
	private long delaySeconds;

	DelayedAction(final TrackerImpl task,final long delaySeconds) {
		this.task = task;
		this.delaySeconds = delaySeconds;
	}

	@Override
	public void onConfigReceived(final Session session) {
		this.task.eventSender.send(new DelayedRequest(session.id, this.task.getAppVersion(), this.task
				.getReferrer(), this.delaySeconds));
	}
}
