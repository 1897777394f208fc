/*
 * Builds the member registration record: kind "member", with the account id under "_ma".
 */
package net.brinenor.tracking.android;

final class MemberRequest extends EventRequest {

    MemberRequest(String sessionId, String appVersion, String referrer, Member member) {
        super("member", sessionId, appVersion, referrer);
        query.append("_ma", member.loginAccountId);
    }
}
