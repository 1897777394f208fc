/*
 * Sends every stored event row to Kinesis in one PutRecords call and deletes the rows the stream
 * accepted. Each row is stamped with the device id and timestamps in memory only, so a row kept
 * for retry is stamped afresh on the next run. When the call fails as a whole, rows are kept if
 * the failure looks retryable; otherwise all rows are deleted.
 */
package net.brinenor.tracking.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.retry.PredefinedRetryPolicies;
import com.amazonaws.retry.RetryPolicy;
import com.amazonaws.services.kinesis.model.PutRecordsRequest;
import com.amazonaws.services.kinesis.model.PutRecordsRequestEntry;
import com.amazonaws.services.kinesis.model.PutRecordsResult;
import com.amazonaws.services.kinesis.model.PutRecordsResultEntry;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

final class RecordDispatchTask implements EventStore.DatabaseTask {

	private KinesisDispatcher dispatcher;

	RecordDispatchTask(KinesisDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	/**
	 * Returns true when any row was deleted, whether after a successful send or by dropping all
	 * rows.
	 */
	@Override
	public boolean sendRecords(SQLiteDatabase db) {

		boolean removesRecords = false;
		PutRecordsRequest request = null;

		List<KinesisDispatcher.Record> records = new ArrayList<>();

		// 全イベントを取得
		Cursor cursor = db.query("records", null, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
				records.add(new KinesisDispatcher.Record(id, data));
			}
			cursor.close();
		}

		if (records.isEmpty()) {
			Log.info("No events.");
		} else {
			try {
				Log.info("Dispatch " + records.size() + " records.");

				// Blocks this database task until the device id future completes.
				String deviceId = DeviceIdProvider.getInstance().fetchId(this.dispatcher.context).get();
				Session session = this.dispatcher.settings.parseSession(deviceId);
				if (session.optedOut) {
					// This is not an AmazonClientException, so the catch below deletes all stored
					// rows.
					throw new IllegalStateException("App is optout.");
				}

				final List<PutRecordsRequestEntry> putRecordsRequestEntryList = new ArrayList<>(records.size());
				// Both values are Unix seconds; for example, with now at 1000 and an expiryTime of
				// 600, expiresAt is 1600.
				long expiresAt = System.currentTimeMillis() / 1000 + session.expiryTime;
				long now = System.currentTimeMillis() / 1000;
				for(int i = 0; i < records.size(); i++) {

					KinesisDispatcher.Record record = records.get(i);
					record.stamp(deviceId, expiresAt, now);
					// Using the device id as the partition key sends all of this device's records
					// to the same shard.
					PutRecordsRequestEntry putRecordsRequestEntry  = new PutRecordsRequestEntry()
							.withData(ByteBuffer.wrap(record.data))
							.withPartitionKey(deviceId);
					putRecordsRequestEntryList.add(putRecordsRequestEntry);
				}

				request  = new PutRecordsRequest()
						.withRecords(putRecordsRequestEntryList)
						.withStreamName(this.dispatcher.streamName);
				PutRecordsResult putRecordsResult  = this.dispatcher.kinesisClient.putRecords(request);

				// PutRecords returns one result per entry in request order, so index i points back
				// to records.get(i).
				for(int i = 0; i < putRecordsResult.getRecords().size(); i++){
					PutRecordsResultEntry putRecordsResultEntry = putRecordsResult.getRecords().get(i);
					if (TextUtils.isEmpty(putRecordsResultEntry.getErrorCode())) {
						KinesisDispatcher.Record record = records.get(i);
						Log.info("Delete sent record which id is " + record.id + ".");
						db.delete("records", "_id = ?", new String[]{ String.valueOf(record.id) });
						removesRecords = true;
					} else {
						// A rejected entry's row stays in the table and is resent on the next
						// dispatch.
						Log.warn("Failed to put record. " + putRecordsResultEntry.getErrorCode() + ", " + putRecordsResultEntry.getErrorMessage());
					}
				}
				Log.info("Finished.");
			} catch (Exception e) {
				Log.warn("Failed to dispatch records", e);

				boolean dropUnsentRecords = true;

				if (e instanceof AmazonClientException) {

					RetryPolicy.RetryCondition retryCondition = PredefinedRetryPolicies.DEFAULT_RETRY_CONDITION;

					// The retry count passed is 1, as if this were the first retry; a true answer
					// keeps every row for a later run.
					if (retryCondition.shouldRetry(request, (AmazonClientException) e, 1)) {

						dropUnsentRecords = false;
						Log.warn("Keep unsent records.");

					} else if (e instanceof AmazonServiceException) {

						if (KinesisDispatcher.isRetryableError((AmazonServiceException) e)) {
							dropUnsentRecords = false;
							Log.warn("Keep unsent records.");
						}

					}
				}


				if (dropUnsentRecords) {
					Log.warn("Drop unsent records.");
					db.delete("records", null, null);
					removesRecords = true;
				}

			}
		}
		return removesRecords;
	}

}
