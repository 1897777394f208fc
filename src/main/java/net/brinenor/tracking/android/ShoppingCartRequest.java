package net.brinenor.tracking.android;

final class ShoppingCartRequest extends EventRequest {

    ShoppingCartRequest(String sessionId, String appVersion, String deviceId, Item[] items) {
        super("cart", sessionId, appVersion, deviceId);
        appendItems(items);
    }
}
