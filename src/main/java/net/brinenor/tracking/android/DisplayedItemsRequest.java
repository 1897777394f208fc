/*
 * Builds the displayed items record: kind "view", with one encoded "_it" field per item.
 */
package net.brinenor.tracking.android;

final class DisplayedItemsRequest extends EventRequest {

    DisplayedItemsRequest(String sessionId, String appVersion, String referrer, Item[] items) {
        super("view", sessionId, appVersion, referrer);
        appendItems(items);
    }
}
