package net.brinenor.tracking.android;

import android.text.TextUtils;

/**
 * A member of the app's service, known by the account id it logs in with.
 */
public class Member {

    final String loginAccountId;

    public Member(String loginAccountId) {
        this.loginAccountId = loginAccountId;
    }

    /**
     * Both null and "" count as having no account id.
     */
    public boolean hasAccountId() {
        return !TextUtils.isEmpty(loginAccountId);
    }
}
