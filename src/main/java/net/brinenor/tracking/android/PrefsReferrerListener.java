/*
 * Watches shared preferences for the referrer key and, on its first change, hands the stored value
 * to TrackerImpl.sendReferrer.
 */
package net.brinenor.tracking.android;

import android.content.SharedPreferences;

final class PrefsReferrerListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private TrackerImpl tracker;

    PrefsReferrerListener(TrackerImpl tracker) {
        this.tracker = tracker;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (TrackingRequest.isReferrerKey(key)) {
            Log.debug("onSharedPreferenceChanged: " + key);
            // Unregisters before sending so that later writes to the key cannot trigger a second
            // install event; getString falls back to an empty referrer if the key was removed.
            TrackingRequest.unregisterPrefsListener(tracker.context, tracker.referrerListener);
            tracker.sendReferrer(prefs.getString(key, ""));
        }
    }
}
