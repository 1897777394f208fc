/*
 * Writes each event's bytes to the shared EventStore as soon as the event is sent. start() builds
 * a KinesisDispatcher and posts a runnable on the main looper. That runnable dispatches and then
 * reposts itself, so dispatches repeat every interval.
 */
package net.brinenor.tracking.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stores each event, and once started dispatches the stored records every dispatch interval.
 */
final class EventSender {

    private final Context context;
    private final ResponseParser settings;
    private final EventStore store;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Package-visible and null until start(); DispatchTest reaches through it to replace the
     * Kinesis client.
     */
    Dispatcher dispatcher;

    EventSender(Context context, ResponseParser settings) {
        this.context = context;
        this.settings = settings;
        this.store = EventStore.getInstance(context);
    }

    void send(EventRequest request) {
        store.insert(request.toBytes());
    }

    void start() {
        dispatcher = new KinesisDispatcher(context, settings);
        // The configured interval is in seconds; for example, 60 becomes 60000 ms, so the first
        // dispatch runs one full interval after start, not at once.
        final long intervalMillis = TrackingConfig.getDispatchInterval(context) * 1000L;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatcher.dispatch();
                handler.postDelayed(this, intervalMillis);
            }
        }, intervalMillis);
    }
}
