/*
 * Keeps records waiting for dispatch in one SQLite table of ids and blobs, with one instance per
 * process from getInstance. insert runs on the caller's thread. runTask queues dispatch tasks on a
 * single worker thread, so those tasks never overlap each other, and each task gets the writable
 * database.
 */
package net.brinenor.tracking.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SQLite store of the records waiting to be sent.
 */
final class EventStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "net.brinenor.tracking.android.events.db";
    private static final int DATABASE_VERSION = 1;

    static EventStore instance = null;

    /**
     * One worker thread, so database tasks run one at a time off the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private EventStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    static synchronized EventStore getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so an activity passed in is not held for the
            // life of the shared store.
            instance = new EventStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow, so ordering rows by id gives the order in which events were
        // stored.
        db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)");
    }

    /**
     * Only schema version 1 exists, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void insert(byte[] data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        // Runs on the caller's thread, not on the executor; SQLiteDatabase.insert returns -1 on
        // failure instead of throwing.
        getWritableDatabase().insert("records", null, values);
    }

    void runTask(final DatabaseTask task) {
        // Tasks run in the order they were submitted.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.sendRecords(getWritableDatabase());
            }
        });
    }

    interface DatabaseTask {
        /**
         * Runs on the worker thread with the writable database; runTask does not read the returned
         * boolean.
         */
        boolean sendRecords(SQLiteDatabase db);
    }
}
