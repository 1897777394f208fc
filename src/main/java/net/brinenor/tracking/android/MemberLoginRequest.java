package net.brinenor.tracking.android;

final class MemberLoginRequest extends EventRequest {

    MemberLoginRequest(String sessionId, String appVersion, String deviceId, Member member) {
        super("login", sessionId, appVersion, deviceId);
        query.append("_ma", member.loginAccountId);
    }
}
