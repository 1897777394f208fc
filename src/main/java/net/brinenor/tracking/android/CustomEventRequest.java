/*
 * Builds a custom event record: kind "custom", the name under "_n", then one field per parameter
 * keyed "_cp_" plus its name.
 */
package net.brinenor.tracking.android;

final class CustomEventRequest extends EventRequest {

    CustomEventRequest(String sessionId, String appVersion, String referrer, String name,
                       CustomParameter[] parameters) {
        super("custom", sessionId, appVersion, referrer);
        query.append("_n", name);
        // Null parameters give a record with only the name; a null name is dropped by
        // QueryBuilder.
        if (null == parameters) return;
        for (CustomParameter parameter : parameters) {
            query.append("_cp_" + parameter.name, parameter.getValue());
        }
    }
}
