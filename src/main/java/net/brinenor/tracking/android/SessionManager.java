package net.brinenor.tracking.android;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Times a session from the first started activity until the last started one stops.
 */
final class SessionManager {

    private int startedActivities = 0;
    private long openedAt;

    void onStart(Activity activity) {
        // Only the first start sets the clock; later starts do not reset it.
        if (0 == startedActivities) openedAt = SystemClock.elapsedRealtime();
        startedActivities++;
    }

    /**
     * Returns the session's seconds once the last started activity stops, else -1.
     */
    long onStop(Activity activity) {
        // A stop with nothing started returns -1 and leaves the count at 0. For example, starts at
        // 0 s and 30 s with both stops at 42 s give 42.
        if (0 == startedActivities || 0 < --startedActivities) return -1;
        // Integer division drops the fraction, so 42.9 s gives 42.
        return (SystemClock.elapsedRealtime() - openedAt) / 1000;
    }
}
