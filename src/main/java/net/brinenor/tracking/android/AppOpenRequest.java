/*
 * Builds the record of an app open: the common fields under kind "open", plus this app's package
 * name under "_pk".
 */
package net.brinenor.tracking.android;

import android.content.Context;

final class AppOpenRequest extends EventRequest {

    AppOpenRequest(Context context, String sessionId, String appVersion, String referrer) {
        super("open", sessionId, appVersion, referrer);
        query.append("_pk", context.getPackageName());
    }
}
