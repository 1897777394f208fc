/*
 * Sends stored tracking events to an Amazon Kinesis stream. The constructor builds a Kinesis
 * client signed with Cognito credentials and reads the stream name once. dispatch hands a
 * RecordDispatchTask to the EventStore, and that task reads this object's package-visible fields
 * to send the rows.
 */
package net.brinenor.tracking.android;

import android.content.Context;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.kinesis.AmazonKinesisClient;

/**
 * 蓄積されたトラッキングイベントを Kinesis へ送信する。
 */
final class KinesisDispatcher implements Dispatcher {

	private static final String ACCOUNT_ID = "YOUR_AWS_ACCOUNT_ID";
	private static final String IDENTITY_POOL_ID = "YOUR_IDENTITY_POOL_ID";
	private static final String ROLE_ARN = "YOUR_UNAUTH_ROLE_ARN";
	/**
	 * Error codes that isRetryableError treats as not worth retrying, compared ignoring case.
	 */
	static final String[] NON_RETRYABLE_ERRORS = {
			"ValidationError",
			"MissingParameter",
			"MissingAction",
			"MalformedQueryString",
			"InvalidQueryParameter",
			"InvalidParameterValue",
			"InvalidParameterCombination"
	};

	final Context context;
	final ResponseParser settings;

	private EventStore store;

	AmazonKinesisClient kinesisClient;
	String streamName;

	KinesisDispatcher(Context context, ResponseParser settings) {
		this.context = context;
		this.settings = settings;
		this.store = EventStore.getInstance(context);

		CognitoCredentialsProvider credentialsProvider = new CognitoCredentialsProvider(
				ACCOUNT_ID,
				IDENTITY_POOL_ID,
				ROLE_ARN,
				"",
				Regions.US_EAST_1);

		// Credentials come from the US_EAST_1 Cognito region, while the client itself sends to
		// AP_NORTHEAST_1.
		this.kinesisClient = new AmazonKinesisClient(credentialsProvider);
		this.kinesisClient.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));

		// Read once here, so dev mode must already be loaded into TrackingConfig when this object
		// is built.
		this.streamName = TrackingConfig.getStreamName();
	}


	/**
	 * リトライ対象のエラーであるかどうか
	 */
	static boolean isRetryableError(AmazonServiceException ex) {

		String errorCode = ex.getErrorCode();
		for (String nonRetryableError : NON_RETRYABLE_ERRORS) {
			if (nonRetryableError.equalsIgnoreCase(errorCode)) {
				return false;
			}
		}
		// Any code not in the list, including a null code, counts as retryable.
		return true;
	}


	@Override
	public void dispatch() {
		this.store.runTask(new RecordDispatchTask(this));
	}

	static final class Record {
		final int id;
		byte[] data;

		Record(int id, byte[] data) {
			this.id = id;
			this.data = data;
		}

		final void stamp(String deviceId, long expiresAt, long now) {
			// Decodes the stored bytes with the platform charset, appends the device id and the
			// two timestamps as query parameters, and re-encodes the result.
			this.data = new QueryBuilder(new String(this.data))
					.append("_t", deviceId)
					.append("_c", expiresAt)
					.append("_k", now)
					.build()
					.getBytes();
		}
	}
}
