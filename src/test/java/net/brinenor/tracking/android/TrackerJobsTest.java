/*
 * Tests each public tracker call under Robolectric: the test makes the call, waits for its record
 * in the event store, then checks the query string, the log lines and any browser intent. In the
 * validation tests, refused calls come before one valid call. The single stored record then shows
 * that the refused calls stored nothing, and the logged warning shows they were checked. Other
 * tests cover one tracker per app key, debug logging, the first-open redirect, session timing, the
 * install referrer broadcast, the open plan, waiting on a ResultFuture, and a device that gets no
 * session config.
 */
package net.brinenor.tracking.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TrackerJobsTest extends TrackerTestBase {

    /**
     * Has name, stock and unit price but no quantity or amount, so displayedItems accepts it and
     * the cart and purchase calls refuse it.
     */
    private static Item stockItem() {
        return new Item.Builder().sku("sku-1").name("Shirt").currency("JPY").unitPrice(1200).stock(5).build();
    }

    /**
     * Has quantity and amount but no name or stock, so the cart and purchase calls accept it and
     * displayedItems refuses it.
     */
    private static Item priceItem() {
        return new Item.Builder().sku("sku-2").currency("JPY").unitPrice(800).quantity(2).amountPrice(1600).build();
    }

    /**
     * The refused calls came first, so their records would come first: only the last call's stands.
     */
    private String onlyRecordAfterWarning(String warning) throws InterruptedException {
        // If a refused call had stored a record, that record would come first, and the size check
        // or the caller's match on the returned record would fail.
        List<String> records = awaitRecords(1);
        assertEquals(1, records.size());
        assertTrue(logged(warning));
        return records.get(0);
    }

    @Test
    public void getTrackerHandsOutOneTrackerPerAppKey() {
        Nex8Tracker tracker = tracker();
        // The same key returns the same instance from the Tracking map; a new key creates a second
        // tracker.
        assertSame(tracker, Tracking.getTracker(app, APP_KEY));
        assertNotSame(tracker, Tracking.getTracker(app, "other-app"));
    }

    @Test
    public void trackingModeSwitchesDebugLines() {
        tracker().setTrackingMode(TrackingMode.Debug);
        Log.debug("debug on");
        tracker().setTrackingMode(TrackingMode.Release);
        // In Release mode debug lines are dropped, so only the first of the two lines is logged.
        Log.debug("debug off");
        assertTrue(logged("debug on"));
        assertFalse(logged("debug off"));
    }

    @Test
    public void openedAppStoresOpenRedirectsFirstOpenAndSendsStoredReferrer() throws Exception {
        // A referrer saved before the open appears URL-encoded in the open record's "_r", with '='
        // written as %3D.
        TrackingRequest.saveReferrer(app, "utm_source=ad");
        tracker().openedApp();
        // A first open stores the open record and then an install record.
        List<String> records = awaitRecords(2);
        assertTrue(records.get(0), records.get(0).startsWith("_e=open&_i="));
        assertTrue(records.get(0).contains("&_b=2.0.1&_r=utm_source%3Dad&_pk="));
        assertTrue(records.get(1), records.get(1).startsWith("_e=install&"));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The first open also starts a browser intent to the install host, with this device's id
        // in its payload.
        Uri install = nextBrowserIntent().getData();
        assertEquals("in.tracker.example", install.getHost());
        assertTrue(trackPayload(install.toString()).contains("&_t=" + deviceId + "&"));

        // Later opens: no redirect, no second install event.
        tracker().openedApp();
        // A later open adds only one more open record and starts no browser.
        assertEquals(3, awaitRecords(3).size());
        assertTrue(storedRecords().get(2).startsWith("_e=open&"));
        assertNull(nextBrowserIntent());
    }

    @Test
    public void firstOpenIsNotRedirectedWhenTheServerHasSeenTheDevice() throws Exception {
        // The earlier search lets the server see this device, so the open that follows is not
        // treated as a first open.
        tracker().searchedItems("before open");
        awaitRecords(1);
        tracker().openedApp();
        awaitRecords(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextBrowserIntent());
        // After that open, the locally stored first-open flag is false.
        assertFalse(TrackingRequest.isFirstOpen(app));
    }

    @Test
    public void optOutTrackingOpensTheOptOutUrlForThisDevice() throws Exception {
        // Opting out first loads the device id and the session config, so the test waits for the
        // browser intent.
        tracker().optOutTracking();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = nextBrowserIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tracker.example", intent.getData().getHost());
        assertEquals("/optout", intent.getData().getPath());
        // The intent views the opt-out path, with this device's id under "_t" in its payload.
        assertTrue(trackPayload(intent.getDataString()).contains("&_t=" + deviceId + "&"));
    }

    @Test
    public void getOptOutUrlHandsTheUrlToTheCallbackAndIgnoresNull() throws Exception {
        // A null callback must not throw, and the next call still gets its URL.
        tracker().getOptOutURL(null);
        List<String> urls = new ArrayList<>();
        tracker().getOptOutURL(urls::add);
        await(() -> !urls.isEmpty());
        assertTrue(urls.get(0).startsWith("https://tracker.example/optout?_track="));
        // The payload starts with the app key, followed by the device id.
        assertTrue(trackPayload(urls.get(0)).startsWith("_y=" + APP_KEY + "&_t=" + deviceId + "&"));
    }

    @Test
    public void displayedItemsNeedStock() throws Exception {
        // The first call lacks stock and the second has no items; neither call is stored.
        tracker().displayedItems(priceItem());
        tracker().displayedItems();
        tracker().displayedItems(stockItem());
        String record = onlyRecordAfterWarning("There are invalid item parameters.");
        assertTrue(logged("No items."));
        assertTrue(record, record.startsWith("_e=view&"));
        // The record is parsed as a URL query to pull out "_it", whose value is a Base64-encoded
        // item query.
        String item = Uri.parse("x://records?" + record).getQueryParameter("_it");
        // Unset fields (quantity, prices left at their sentinels) are left out.
        assertEquals("_en=Shirt&_es=sku-1&_est=5&_eup=1200.0&_ecy=JPY",
                new String(Base64.getDecoder().decode(item), StandardCharsets.UTF_8));
    }

    @Test
    public void addedToShippingCartNeedsQuantityAndAmount() throws Exception {
        // The stock item lacks quantity and amount, so it is refused; two valid items give one
        // cart record with two "_it" fields.
        tracker().addedToShippingCart(stockItem());
        tracker().addedToShippingCart(priceItem(), priceItem());
        String record = onlyRecordAfterWarning("There are invalid item parameters.");
        assertTrue(record.startsWith("_e=cart&"));
        assertEquals(2, Uri.parse("x://records?" + record).getQueryParameters("_it").size());
    }

    @Test
    public void boughtItemsNeedsDateAndValidPrices() throws Exception {
        // Three calls are refused in turn, for an empty date, a negative tax and an item with no
        // quantity or amount; only the fourth call is stored.
        tracker().boughtItems("", 1600, 160, 500, 0, priceItem());
        tracker().boughtItems("2026-12-12", 1600, -1, 500, 0, priceItem());
        tracker().boughtItems("2026-12-12", 1600, 160, 500, 0, stockItem());
        tracker().boughtItems("2026-12-12", 1600, 160, 500, 0, priceItem());
        String record = onlyRecordAfterWarning("There are invalid prices.");
        // The amounts are written as Java doubles, so 1600 appears as 1600.0.
        assertTrue(record, record.matches("_e=purchase&.*&_dt=2026-12-12&_st=1600.0&_tx=160.0&_sh=500.0&_dc=0.0&_it=[^&]+"));
    }

    @Test
    public void sessionLengthIsSentOnceTheLastActivityStops() throws Exception {
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        // Ending a session when no activity has started is ignored and stores nothing.
        tracker().endSession(first);
        tracker().startSession(first);
        // 30 seconds with one activity plus 12 more with two gives 42 seconds from the first start
        // to the last stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        tracker().startSession(second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // Stopping the first activity leaves one still started, so only the second stop stores the
        // record.
        tracker().endSession(first);
        tracker().endSession(second);
        List<String> records = awaitRecords(1);
        assertEquals(1, records.size());
        assertTrue(records.get(0), records.get(0).startsWith("_e=session&") && records.get(0).endsWith("&_el=42"));
    }

    @Test
    public void registeredMemberIsStored() throws Exception {
        tracker().registeredMember(new Member("member-1"));
        // A registration has no validation step, so one call gives one record with the account id.
        assertTrue(awaitRecords(1).get(0).matches("_e=member&_i=.*&_ma=member-1"));
    }

    @Test
    public void loggedInNeedsAnAccountId() throws Exception {
        tracker().loggedIn(new Member(""));
        // An empty account id and a null member are both refused with the same warning.
        tracker().loggedIn(null);
        tracker().loggedIn(new Member("member-1"));
        assertTrue(onlyRecordAfterWarning("The loginAccountId must not be empty.").matches("_e=login&_i=.*&_ma=member-1"));
    }

    @Test
    public void pageViewNeedsAUrl() throws Exception {
        tracker().pageView("");
        // The empty URL is refused; the valid one is stored URL-encoded, with ':' and '/' escaped.
        tracker().pageView("https://shop.example/top");
        assertTrue(onlyRecordAfterWarning("There are invalid url scheme.")
                .matches("_e=page&_i=.*&_u=https%3A%2F%2Fshop.example%2Ftop"));
    }

    @Test
    public void searchedItemsIsStored() throws Exception {
        tracker().searchedItems("red shoes");
        // Form encoding turns the space into '+'.
        assertTrue(awaitRecords(1).get(0).matches("_e=search&_i=.*&_w=red\\+shoes"));
    }

    @Test
    public void customEventNeedsANameAndParameterValues() throws Exception {
        // Refused: an empty event name, and a parameter whose value is empty.
        tracker().customEvent("", new CustomParameter("level", "3"));
        tracker().customEvent("level_up", new CustomParameter("level", ""));
        // A name with no parameters is valid, and its record holds the name only.
        tracker().customEvent("tutorial_done");
        tracker().customEvent("level_up", new CustomParameter("level", "3"), new CustomParameter("mode", "hard"));
        List<String> records = awaitRecords(2);
        assertEquals(2, records.size());
        assertTrue(logged("There are invalid custom parameters."));
        assertTrue(records.get(0).matches("_e=custom&_i=.*&_n=tutorial_done"));
        // Parameters follow the name in the order given, each keyed "_cp_" plus its name.
        assertTrue(records.get(1).matches("_e=custom&_i=.*&_n=level_up&_cp_level=3&_cp_mode=hard"));
    }

    @Test
    public void referrerBroadcastSendsOneInstallEvent() throws Exception {
        // A tracker must exist before the broadcast, because the tracker's referrer listener is
        // what sends the install event.
        tracker();
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad");
        app.sendBroadcast(broadcast);
        List<String> records = awaitRecords(1);
        assertTrue(records.get(0), records.get(0).matches("_e=install&_i=.*&_r=utm_source%3Dad"));
        // A repeated broadcast and the following open add no second install record, so the store
        // ends with the install and one open.
        app.sendBroadcast(broadcast);
        tracker().openedApp();
        records = awaitRecords(2);
        assertEquals(2, records.size());
        assertTrue(records.get(1).startsWith("_e=open&"));
    }

    @Test
    public void openPlanSkipsTheEventsItsActionsRefuse() throws Exception {
        // This app key's session config has the open plan.
        Nex8Tracker tracker = Tracking.getTracker(app, OPEN_PLAN_APP_KEY);
        tracker.pageView("https://shop.example/top");
        tracker.registeredMember(new Member("member-1"));
        tracker.openedApp();
        List<String> records = awaitRecords(1);
        // The page view and the member registration are refused with the open-plan message; only
        // the open is stored.
        await(() -> logged("This feature is not available in the open-plan."));
        // Idling the main looper lets any pending callbacks run before the store is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, storedRecords().size());
        assertTrue(records.get(0).startsWith("_e=open&"));
    }

    @Test
    public void aFutureWakesEveryWaiterAndItsTimedGetTimesOut() throws Exception {
        ResultFuture<String> future = new ResultFuture<>();
        try {
            // A timed get on a future that has not completed must throw TimeoutException.
            future.get(10, TimeUnit.MILLISECONDS);
            fail("a timed get on an unfinished future returned");
        } catch (TimeoutException expected) {
        }
        ExecutorService waiters = Executors.newFixedThreadPool(2);
        try {
            java.util.concurrent.Future<String> first = waiters.submit(() -> future.get());
            java.util.concurrent.Future<String> second = waiters.submit(() -> future.get());
            // The pause lets both waiters block in get before the future completes.
            Thread.sleep(100);
            // One complete call must wake every blocked getter, not just one.
            future.complete("done");
            assertEquals("done", first.get(5, TimeUnit.SECONDS));
            assertEquals("done", second.get(5, TimeUnit.SECONDS));
        } finally {
            // shutdownNow interrupts any waiter still blocked, so a failed assertion does not
            // leave threads running.
            waiters.shutdownNow();
        }
    }

    @Test
    public void noSessionConfigRunsNoAction() throws Exception {
        // An empty ANDROID_ID gets no session config, so ConfigDelegate logs its warning and the
        // page view is never stored.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        tracker().pageView("https://shop.example/top");
        await(() -> logged("No session config; the event is not tracked."));
        assertTrue(storedRecords().isEmpty());
    }
}
