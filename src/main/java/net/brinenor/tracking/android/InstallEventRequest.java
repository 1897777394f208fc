/*
 * Builds the install record, which carries only the common fields under kind "install".
 */
package net.brinenor.tracking.android;

final class InstallEventRequest extends EventRequest {

    InstallEventRequest(String sessionId, String appVersion, String referrer) {
        super("install", sessionId, appVersion, referrer);
    }
}
