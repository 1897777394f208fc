package net.brinenor.tracking.android;

final class DisplayedItemsRequest extends EventRequest {

    DisplayedItemsRequest(String sessionId, String appVersion, String deviceId, Item[] items) {
        super("view", sessionId, appVersion, deviceId);
        appendItems(items);
    }
}
