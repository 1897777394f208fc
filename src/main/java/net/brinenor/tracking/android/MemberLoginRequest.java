/*
 * Builds the login record: kind "login", with the member's account id under "_ma".
 */
package net.brinenor.tracking.android;

final class MemberLoginRequest extends EventRequest {

    MemberLoginRequest(String sessionId, String appVersion, String referrer, Member member) {
        super("login", sessionId, appVersion, referrer);
        query.append("_ma", member.loginAccountId);
    }
}
