package net.brinenor.tracking.android;

final class DelayedRequest extends EventRequest {

    DelayedRequest(String sessionId, String appVersion, String deviceId, long elapsedSeconds) {
        super("session", sessionId, appVersion, deviceId);
        query.append("_el", elapsedSeconds);
    }
}
