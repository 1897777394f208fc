/*
 * The app calls this public interface to record events. Tests show that an event call returns
 * before its record is stored. An invalid argument is logged as a warning and stores nothing; no
 * exception is thrown.
 */
package net.brinenor.tracking.android;

import android.app.Activity;

/**
 * The tracker that an app gets from {@link Tracking#getTracker}.
 */
public interface Nex8Tracker {

    void setTrackingMode(TrackingMode trackingMode);

    void openedApp();

    void optOutTracking();

    void getOptOutURL(Callback callback);

    void displayedItems(Item... items);

    void addedToShippingCart(Item... items);

    /**
     * An empty callDate, an invalid price or an item without quantity and amount is refused with a
     * warning.
     */
    void boughtItems(String callDate,
                     double subtotal,
                     double taxSum,
                     double shippingPrice,
                     double discountPrice,
                     Item... items);

    /**
     * Pair each call with endSession for the same activity; a session record is stored only when
     * the last started activity stops.
     */
    void startSession(Activity activity);

    void endSession(Activity activity);

    void registeredMember(Member member);

    void loggedIn(Member member);

    void pageView(String url);

    void searchedItems(String word);

    void customEvent(String eventName, CustomParameter... parameters);

    /**
     * Receives the opt-out URL from {@link #getOptOutURL}.
     */
    interface Callback {
        /**
         * Tests show that a null callback passed to getOptOutURL is ignored.
         */
        void onGetOptoutUrl(String url);
    }
}
