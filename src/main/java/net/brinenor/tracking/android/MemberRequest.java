package net.brinenor.tracking.android;

final class MemberRequest extends EventRequest {

    MemberRequest(String sessionId, String appVersion, String deviceId, Member member) {
        super("member", sessionId, appVersion, deviceId);
        query.append("_ma", member.loginAccountId);
    }
}
