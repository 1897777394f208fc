package net.brinenor.tracking.android;

final class SearchRequest extends EventRequest {

    SearchRequest(String sessionId, String appVersion, String deviceId, String word) {
        super("search", sessionId, appVersion, deviceId);
        query.append("_w", word);
    }
}
