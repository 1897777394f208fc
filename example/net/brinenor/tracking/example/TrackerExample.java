package net.brinenor.tracking.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.amazonaws.services.kinesis.AmazonKinesisClient;

import net.brinenor.tracking.android.Item;
import net.brinenor.tracking.android.Nex8Tracker;
import net.brinenor.tracking.android.Tracking;
import net.brinenor.tracking.android.TrackingMode;
import net.brinenor.tracking.backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The README's example: an app tracks a short visit under Robolectric, against the back-end and
 * Kinesis stand-ins in stubs/, then prints what the browser was asked to open and what reached the
 * stream. Run it with: mvn -q test -Dtest=TrackerExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerExample {

    /**
     * Every event first fetches its session config from the back end, so the back end is started
     * before any tracker call.
     */
    @Test
    public void trackAVisit() throws Exception {
        BackendStub.start(3600);
        Application app = RuntimeEnvironment.getApplication();

        // The device's part: its ANDROID_ID, and the installed app's version.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-42");
        // The device id is the ANDROID_ID, read each time a session is fetched. Both values are
        // set here, before the first tracker call.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.1.0";

        // The app's part.
        Nex8Tracker tracker = Tracking.getTracker(app, "example-shop");
        // Debug makes Log.debug lines appear in the log.
        tracker.setTrackingMode(TrackingMode.Debug);
        tracker.openedApp();
        tracker.pageView("https://shop.example/items/tee");
        Item tee = new Item.Builder().sku("TEE-01").name("T-shirt").currency("JPY")
                .unitPrice(1200).quantity(2).amountPrice(2400).build();
        tracker.addedToShippingCart(tee);
        tracker.boughtItems("2026-12-12 10:00:00", 2400, 240, 500, 0, tee);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        tracker.startSession(activity);
        // Moves the app's clock 25 s between start and end, so the session record's _el is 25.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        tracker.endSession(activity);

        // Waits for the events to be stored and dispatched (every 60 s of the app's clock).
        for (int i = 0; i < 100 && AmazonKinesisClient.getStream("nextrackstream").size() < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(i % 10 == 9 ? 60 : 0));
        }

        System.out.println("Browser asked to open:");
        // getNextStartedActivity removes each intent as it returns it, so the loop ends on null.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  " + intent.getDataString());
        }
        System.out.println("Records in stream nextrackstream:");
        for (byte[] record : AmazonKinesisClient.getStream("nextrackstream")) {
            System.out.println("  " + new String(record, StandardCharsets.UTF_8));
        }
    }
}
