/*
 * Sends a MemberLoginRequest for a member once a Session is loaded. TrackerImpl.loggedIn only
 * creates this action after checking that the member has an account id, and open-plan sessions are
 * refused with an info log.
 */
package net.brinenor.tracking.android;

final class MemberLoginAction implements TrackerImpl.ConfigCallback {

    private TrackerImpl tracker;
    private Member member;

    MemberLoginAction(TrackerImpl tracker, Member member) {
        this.tracker = tracker;
        this.member = member;
    }

    @Override
    public final void onConfigReceived(Session session) {
        if (session.isOpenPlan()) {
            Log.info("This feature is not available in the open-plan.");
            return;
        }

        EventRequest request = new MemberLoginRequest(session.id,
                tracker.getAppVersion(),
                tracker.getReferrer(),
                member);
        tracker.eventSender.send(request);
    }
}
