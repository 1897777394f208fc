/*
 * Builds the cart record: kind "cart", with one encoded "_it" field per added item.
 */
package net.brinenor.tracking.android;

final class ShoppingCartRequest extends EventRequest {

    ShoppingCartRequest(String sessionId, String appVersion, String referrer, Item[] items) {
        super("cart", sessionId, appVersion, referrer);
        appendItems(items);
    }
}
