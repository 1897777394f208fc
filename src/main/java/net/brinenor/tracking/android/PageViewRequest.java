/*
 * Builds the page view record: kind "page", with the URL-encoded address under "_u".
 */
package net.brinenor.tracking.android;

final class PageViewRequest extends EventRequest {

    PageViewRequest(String sessionId, String appVersion, String referrer, String url) {
        super("page", sessionId, appVersion, referrer);
        query.append("_u", url);
    }
}
