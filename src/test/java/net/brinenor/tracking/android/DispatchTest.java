/*
 * Tests the path from stored records to the Kinesis stream. Each test stores events, advances the
 * main looper by the dispatch interval, then checks both the store and the records read back
 * through AmazonKinesisClient.getStream. The tests cover the stamps added at dispatch time, dev
 * mode's host, stream and interval, dropping an opted-out device's records, and which records each
 * kind of put failure keeps or deletes.
 */
package net.brinenor.tracking.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.kinesis.AmazonKinesisClient;
import com.amazonaws.services.kinesis.model.PutRecordsRequest;
import com.amazonaws.services.kinesis.model.PutRecordsResult;
import com.amazonaws.services.kinesis.model.PutRecordsResultEntry;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DispatchTest extends TrackerTestBase {

    /**
     * Keeps only this device's records, matched by its "_t" stamp, so records put for other
     * devices in the same stream are not counted.
     */
    private List<String> stream(String name) {
        return AmazonKinesisClient.getStream(name).stream()
                .map(bytes -> new String(bytes, StandardCharsets.UTF_8))
                .filter(record -> record.contains("&_t=" + deviceId + "&"))
                .collect(Collectors.toList());
    }

    /**
     * Stores a page view and a search, then waits for two stored records, so each dispatch test
     * starts with both records in the store.
     */
    private void storeTwoEvents(Nex8Tracker tracker) throws InterruptedException {
        tracker.pageView("https://shop.example/top");
        tracker.searchedItems("shoes");
        awaitRecords(2);
    }

    /**
     * Advancing the main looper runs the dispatch runnable that EventSender posted; drainStore is
     * then called before the caller's checks.
     */
    private void dispatchAfter(Duration interval) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(interval);
        drainStore();
    }

    /**
     * Puts the client's answer in place of the stand-in's.
     */
    private void answerPutRecordsWith(Function<PutRecordsRequest, PutRecordsResult> answer) {
        ((KinesisDispatcher) ((TrackerImpl) tracker()).eventSender.dispatcher).kinesisClient =
                new AmazonKinesisClient(null) {
                    // Sends every putRecords call to the given function, which either returns a
                    // result or throws, as each failure test needs.
                    @Override
                    public PutRecordsResult putRecords(PutRecordsRequest request) {
                        return answer.apply(request);
                    }
                };
    }

    /**
     * Uses the code as both the message and the error code, with status 400, and always throws;
     * the return type only lets a lambda that must return a result call it.
     */
    private static PutRecordsResult throwServiceError(String errorCode) {
        AmazonServiceException e = new AmazonServiceException(errorCode);
        e.setErrorCode(errorCode);
        e.setStatusCode(400);
        throw e;
    }

    @Test
    public void storedRecordsAreStampedAndPutToTheStreamEveryInterval() throws Exception {
        storeTwoEvents(tracker());
        // 59 seconds is one short of the default 60-second interval, so no dispatch has run and
        // both records remain.
        dispatchAfter(Duration.ofSeconds(59));
        assertEquals(2, storedRecords().size());

        // The 60th second reaches the interval, so the dispatch runs.
        dispatchAfter(Duration.ofSeconds(1));
        List<String> sent = stream("nextrackstream");
        assertEquals(2, sent.size());
        // Records go out in stored order, with "_t", "_c" and "_k" added at the end in that order.
        assertTrue(sent.get(0), sent.get(0).matches("_e=page&.*&_t=" + deviceId + "&_c=\\d+&_k=\\d+"));
        assertTrue(sent.get(1).startsWith("_e=search&"));
        // "_c" is the expiry and "_k" the send time; for example, "_k" 1000 with a 3600-second
        // expiry gives "_c" 4600.
        long expires = Long.parseLong(sent.get(0).replaceAll(".*&_c=(\\d+)&.*", "$1"));
        long sentAt = Long.parseLong(sent.get(0).replaceAll(".*&_k=(\\d+)$", "$1"));
        assertEquals(EXPIRY_SECONDS, expires - sentAt);
        // Records that were sent are deleted from the store.
        assertTrue(storedRecords().isEmpty());
        // No cursor that the dispatch opened is left open.
        assertFalse(ShadowCloseGuard.getErrors().stream().anyMatch(error -> Arrays.stream(error.getStackTrace())
                .anyMatch(frame -> frame.getClassName().equals(RecordDispatchTask.class.getName()))));
    }

    @Test
    public void devModeUsesTheDevHostsStreamAndInterval() throws Exception {
        Bundle meta = new Bundle();
        meta.putBoolean("net.brinenor.tracking.android.DEV", true);
        meta.putInt("net.brinenor.tracking.android.DISPATCH_INTERVAL", 5);
        // The meta-data is set before the first tracker() call, because getTracker loads dev mode
        // only when it creates a tracker.
        setMetaData(meta);
        List<String> urls = new ArrayList<>();
        tracker().getOptOutURL(urls::add);
        storeTwoEvents(tracker());
        await(() -> !urls.isEmpty());
        // In dev mode, opt-out URLs use the dev host.
        assertTrue(urls.get(0).startsWith("https://dev.tracker.example/optout?"));

        // Five seconds is the whole dev interval; the records reach only the dev stream.
        dispatchAfter(Duration.ofSeconds(5));
        assertEquals(2, stream("nextrackstream-dev").size());
        assertTrue(stream("nextrackstream").isEmpty());
    }

    @Test
    public void anOptedOutDevicesRecordsAreDropped() throws Exception {
        List<String> urls = new ArrayList<>();
        tracker().getOptOutURL(urls::add);
        await(() -> !urls.isEmpty());
        // The browser's part: visiting the opt-out page.
        HttpURLConnection page = (HttpURLConnection) new URL(urls.get(0)).openConnection();
        // Loading the opt-out page marks this device as opted out before any events are stored.
        assertEquals(200, page.getResponseCode());

        storeTwoEvents(tracker());
        dispatchAfter(Duration.ofSeconds(60));
        // For an opted-out device the dispatch deletes the records without putting any, so both
        // the store and the stream end up empty.
        assertTrue(storedRecords().isEmpty());
        assertTrue(stream("nextrackstream").isEmpty());
    }

    @Test
    public void failedEntriesAreKeptAndSentOnesDeleted() throws Exception {
        storeTwoEvents(tracker());
        // Result entries line up with the records in order: the page view succeeds and the search
        // reports an error.
        answerPutRecordsWith(request -> new PutRecordsResult().withRecords(List.of(
                new PutRecordsResultEntry(),
                new PutRecordsResultEntry().withErrorCode("InternalFailure").withErrorMessage("try again"))));
        dispatchAfter(Duration.ofSeconds(60));
        List<String> kept = storedRecords();
        // Only the failed search record is kept; the page view that was sent is deleted.
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).startsWith("_e=search&"));
    }

    @Test
    public void retryableFailuresKeepAllRecordsAndOthersDropThem() throws Exception {
        storeTwoEvents(tracker());
        // A client error wrapping an IOException is retryable, so both records stay for the next
        // interval.
        answerPutRecordsWith(request -> {
            throw new AmazonClientException("offline", new IOException("no route"));
        });
        dispatchAfter(Duration.ofSeconds(60));
        assertEquals(2, storedRecords().size());

        // ResourceNotFoundException is also retryable, so the records are kept.
        answerPutRecordsWith(request -> throwServiceError("ResourceNotFoundException"));
        dispatchAfter(Duration.ofSeconds(60));
        assertEquals(2, storedRecords().size());

        // A ValidationError is not retried, so both records are deleted.
        answerPutRecordsWith(request -> throwServiceError("ValidationError"));
        dispatchAfter(Duration.ofSeconds(60));
        assertTrue(storedRecords().isEmpty());
    }
}
