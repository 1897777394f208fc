package net.brinenor.tracking.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import net.brinenor.tracking.backend.BackendStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A fresh app per test, with its own device id, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TrackerTestBase {

    static final String APP_KEY = "shop-app";
    static final String OPEN_PLAN_APP_KEY = "open-plan-app";
    static final long EXPIRY_SECONDS = 3600;

    Application app;
    String deviceId;

    @Before
    public void setUpApp() throws Exception {
        BackendStub.start(EXPIRY_SECONDS, OPEN_PLAN_APP_KEY);
        Tracking.trackers.clear();
        EventStore.instance = null;
        app = RuntimeEnvironment.getApplication();
        deviceId = "device-" + UUID.randomUUID();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        packageInfo().versionName = "2.0.1";
    }

    PackageInfo packageInfo() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    void setMetaData(Bundle metaData) {
        packageInfo().applicationInfo.metaData = metaData;
    }

    Nex8Tracker tracker() {
        return Tracking.getTracker(app, APP_KEY);
    }

    List<String> storedRecords() {
        List<String> records = new ArrayList<>();
        try (Cursor cursor = EventStore.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT data FROM records ORDER BY _id", null)) {
            while (cursor.moveToNext()) records.add(new String(cursor.getBlob(0), StandardCharsets.UTF_8));
        }
        return records;
    }

    /**
     * Runs the main looper until the condition holds, while the fetcher and the store work.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    List<String> awaitRecords(int count) throws InterruptedException {
        await(() -> storedRecords().size() >= count);
        return storedRecords();
    }

    /**
     * Waits until every database task queued so far has run.
     */
    void drainStore() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        EventStore.getInstance(app).runTask(db -> {
            done.countDown();
            return false;
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static boolean logged(String message) {
        return ShadowLog.getLogsForTag("BrinenorTracking").stream().anyMatch(log -> log.msg.equals(message));
    }

    Intent nextBrowserIntent() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The query inside a tracker URL's "_track" payload.
     */
    static String trackPayload(String url) {
        String track = android.net.Uri.parse(url).getQueryParameter("_track");
        byte[] payload = Base64.getDecoder().decode(URLDecoder.decode(track, StandardCharsets.UTF_8));
        return new String(payload, StandardCharsets.UTF_8);
    }
}
