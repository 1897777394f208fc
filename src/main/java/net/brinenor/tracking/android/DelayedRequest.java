/*
 * Builds the session length record: kind "session", with the elapsed whole seconds under "_el".
 */
package net.brinenor.tracking.android;

final class DelayedRequest extends EventRequest {

    DelayedRequest(String sessionId, String appVersion, String referrer, long elapsedSeconds) {
        super("session", sessionId, appVersion, referrer);
        query.append("_el", elapsedSeconds);
    }
}
