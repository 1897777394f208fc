/*
 * Describes the configuration request that HttpFetcher turns into a URL and parses into a Session.
 * It also wraps one private SharedPreferences file that stores the first-open flag, the install
 * referrer and whether that referrer was sent. The static preference helpers need only a Context
 * and share no state with request instances.
 */
package net.brinenor.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 設定取得 API へのリクエストと、SDK が使う設定値の保存を扱うクラス。
 */
class TrackingRequest implements RequestSpec<Session> {

	private static final String PREFS_NAME = "Nex8TrackingPreferences";
	private static final String KEY_FIRST_OPEN = "net.brinenor.tracking.android.open.app.first";
	private static final String KEY_REFERRER = "net.brinenor.tracking.android.install.referrer";
	private static final String KEY_REFERRER_SENT = "net.brinenor.tracking.android.sent.install.referrer";
	private Map<String, String> params;

	/**
	 * The _k value is the current Unix seconds, so the URL, and with it HttpFetcher's sharing of
	 * in-flight downloads, changes from one second to the next.
	 */
	TrackingRequest(String appKey, String deviceId, String appVersion) {
		this.params = new HashMap<>();
		this.params.put("_y", appKey);
		this.params.put("_t", deviceId);
		this.params.put("_k", String.valueOf(System.currentTimeMillis() / 1000));
		this.params.put("_b", appVersion);
		this.params.put("_s", "1.1.0");
	}

	/**
	 * Leaves params null; HttpFetcher's URL builder then adds no query parameters.
	 */
	TrackingRequest() {
	}

	@Override
	public final String getScheme() {
		return TrackingConfig.getScheme();
	}

	@Override
	public final String getAuthority() {
		return TrackingConfig.getHost(TrackingConfig.Endpoint.Configuration);
	}

	@Override
	public final String getPath() {
		return TrackingConfig.getPath(TrackingConfig.Endpoint.Configuration);
	}

	@Override
	public final Map<String, String> getParams() {
		return this.params;
	}

	@Override
	public final Session parseResponse(byte[] bytes) {
		return Session.fromBytes(bytes);
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	static boolean isFirstOpen(Context context) {
		// Reads true until markOpened has stored false.
		return getPrefs(context).getBoolean(KEY_FIRST_OPEN, true);
	}

	static void markOpened(Context context) {
		// apply writes to disk asynchronously; the in-memory value changes at once.
		getPrefs(context).edit().putBoolean(KEY_FIRST_OPEN, false).apply();
	}

	static void registerPrefsListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		getPrefs(context).registerOnSharedPreferenceChangeListener(listener);
	}

	static void unregisterPrefsListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		getPrefs(context).unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Lets a preference change listener tell whether the changed key is the referrer.
	 */
	static boolean isReferrerKey(String key) {
		return KEY_REFERRER.equals(key);
	}

	static void saveReferrer(Context context, String referrer) {
		getPrefs(context).edit().putString(KEY_REFERRER, referrer).apply();
	}

	static String getReferrer(Context context) {
		// Returns an empty string when no referrer is stored; hasReferrer tells that apart from a
		// stored empty value.
		return getPrefs(context).getString(KEY_REFERRER, "");
	}

	static boolean hasReferrer(Context context) {
		return getPrefs(context).contains(KEY_REFERRER);
	}

	static boolean isReferrerSent(Context context) {
		return getPrefs(context).getBoolean(KEY_REFERRER_SENT, false);
	}

	static void markReferrerSent(Context context) {
		getPrefs(context).edit().putBoolean(KEY_REFERRER_SENT, true).apply();
	}

}
