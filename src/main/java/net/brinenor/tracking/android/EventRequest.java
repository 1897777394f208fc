package net.brinenor.tracking.android;

/**
 * One tracked event as the record that is stored and later sent: its kind, the session id, the app
 * version and the stored referrer, then the kind's own fields. Record.stamp adds "_t",
 * "_c" and "_k" when it is sent.
 */
abstract class EventRequest {

    final QueryBuilder query;

    EventRequest(String kind, String sessionId, String appVersion, String referrer) {
        // This field order is fixed, and records are matched by this prefix. A null value, such as
        // no stored referrer, leaves its key out.
        this.query = new QueryBuilder()
                .append("_e", kind)
                .append("_i", sessionId)
                .append("_b", appVersion)
                .append("_r", referrer);
    }

    final void appendItems(Item[] items) {
        for (Item item : items) {
            query.append("_it", item.toEncodedString());
        }
    }

    final byte[] toBytes() {
        // Keys and values are URL-encoded, so these bytes are plain ASCII.
        return query.build().getBytes();
    }
}
