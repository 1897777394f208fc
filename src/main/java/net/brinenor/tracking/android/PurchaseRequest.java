/*
 * Builds the purchase record: kind "purchase", then the call date and four amounts, then one "_it"
 * field per item.
 */
package net.brinenor.tracking.android;

final class PurchaseRequest extends EventRequest {

    PurchaseRequest(String sessionId, String appVersion, String referrer, String callDate,
                    double subtotal, double taxSum, double shippingPrice, double discountPrice,
                    Item[] items) {
        super("purchase", sessionId, appVersion, referrer);
        // An amount equal to Double.MIN_VALUE, the unset sentinel, is left out; zero is kept and
        // written as 0.0.
        query.append("_dt", callDate)
                .append("_st", subtotal)
                .append("_tx", taxSum)
                .append("_sh", shippingPrice)
                .append("_dc", discountPrice);
        appendItems(items);
    }
}
