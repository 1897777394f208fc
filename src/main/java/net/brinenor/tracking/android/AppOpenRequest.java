package net.brinenor.tracking.android;

import android.content.Context;

final class AppOpenRequest extends EventRequest {

    AppOpenRequest(Context context, String sessionId, String appVersion, String deviceId) {
        super("open", sessionId, appVersion, deviceId);
        query.append("_pk", context.getPackageName());
    }
}
