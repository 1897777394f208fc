package net.brinenor.tracking.android;

final class PageViewRequest extends EventRequest {

    PageViewRequest(String sessionId, String appVersion, String deviceId, String url) {
        super("page", sessionId, appVersion, deviceId);
        query.append("_u", url);
    }
}
