/*
 * Builds the search record: kind "search", with the form-encoded word under "_w".
 */
package net.brinenor.tracking.android;

final class SearchRequest extends EventRequest {

    SearchRequest(String sessionId, String appVersion, String referrer, String word) {
        super("search", sessionId, appVersion, referrer);
        query.append("_w", word);
    }
}
