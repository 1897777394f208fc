/*
 * Carries a custom event name and its parameters until a Session is available. It then sends a
 * CustomEventRequest built from the session id, app version and stored referrer through the
 * tracker's eventSender; open-plan sessions are refused with an info log.
 */
package net.brinenor.tracking.android;

final class CustomEventAction implements TrackerImpl.ConfigCallback {

    private TrackerImpl tracker;
    private String name;
    private CustomParameter[] parameters;

    CustomEventAction(TrackerImpl tracker, String name, CustomParameter[] parameters) {
        this.tracker = tracker;
        this.name = name;
        this.parameters = parameters;
    }

    @Override
    public final void onConfigReceived(Session session) {
        if (session.isOpenPlan()) {
            Log.info("This feature is not available in the open-plan.");
            return;
        }

        EventRequest request = new CustomEventRequest(session.id,
                tracker.getAppVersion(),
                tracker.getReferrer(),
                name,
                parameters);
        tracker.eventSender.send(request);
    }
}
