/*
 * Supplies the hosts, paths, stream name and dispatch interval for the tracker, and builds signed
 * install and opt-out URLs. A static devMode flag, set from the app's manifest metadata by
 * loadDevMode, picks between the dev and production host tables and stream names; until
 * loadDevMode runs, production values are returned. The URL builders encode a query-string payload
 * of app and device details in Base64 without padding and URL-encode it. They send it with a
 * signature computed from that same encoded string plus a fixed salt.
 */
package net.brinenor.tracking.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * トラッキングの接続先とパラメータを扱うクラス。
 */
final class TrackingConfig {

	enum Endpoint {
		Install,
		Optout,
		Configuration
	}

	private static final String DEV_META_KEY = "net.brinenor.tracking.android.DEV";
	private static final String INTERVAL_META_KEY = "net.brinenor.tracking.android.DISPATCH_INTERVAL";
	private static final int DEFAULT_INTERVAL_SECONDS = 60;
	private static final String ENCODING = "UTF-8";

	private static final String SIGNATURE_SALT = "YOUR_SIGNATURE_SALT";

	/**
	 * Each table has one entry per Endpoint value, so getHost and getPath return a non-null string
	 * for any endpoint.
	 */
	private static final Map<Endpoint, String> PROD_HOSTS = new HashMap<>();
	private static final Map<Endpoint, String> DEV_HOSTS = new HashMap<>();
	private static final Map<Endpoint, String> PATHS = new HashMap<>();

	/**
	 * Shared by getHost and getStreamName; written only by loadDevMode.
	 */
	private static boolean devMode = false;

	static {
		// 本番サーバー
		PROD_HOSTS.put(Endpoint.Install, "in.tracker.example");
		PROD_HOSTS.put(Endpoint.Optout, "tracker.example");
		PROD_HOSTS.put(Endpoint.Configuration, "tm.tracker.example");

		// 開発サーバー
		DEV_HOSTS.put(Endpoint.Install, "dev-in.tracker.example");
		DEV_HOSTS.put(Endpoint.Optout, "dev.tracker.example");
		DEV_HOSTS.put(Endpoint.Configuration, "dev-tm.tracker.example");

		PATHS.put(Endpoint.Install, "install");
		PATHS.put(Endpoint.Optout, "optout");
		PATHS.put(Endpoint.Configuration, "gc");
	}

	static void loadDevMode(final Context context) {
		final Bundle meta = getMetaData(context);
		// Stays false when the app has no metadata or lacks the DEV key.
		devMode = meta != null && meta.getBoolean(DEV_META_KEY, false);
	}

	static String getScheme() {
		return "https";
	}

	static String getHost(final Endpoint endpoint) {
		return devMode ? DEV_HOSTS.get(endpoint) : PROD_HOSTS.get(endpoint);
	}

	static String getPath(final Endpoint endpoint) {
		return PATHS.get(endpoint);
	}

	static int getDispatchInterval(final Context context) {
		final Bundle data = getMetaData(context);
		if (data != null) {
			// Falls back to 60 when there is no metadata or the key is missing.
			return data.getInt(INTERVAL_META_KEY, DEFAULT_INTERVAL_SECONDS);
		}
		return DEFAULT_INTERVAL_SECONDS;
	}

	static String getStreamName() {
		return devMode ? "nextrackstream-dev" : "nextrackstream";
	}

	private static boolean isDevMode(final Context context) {
		final Bundle meta = getMetaData(context);
		return meta != null && meta.getBoolean(DEV_META_KEY, false);
	}

	private static Bundle getMetaData(final Context context) {
		try {
			final ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (PackageManager.NameNotFoundException ex) {
			Log.info("Failed to get MetaData.", ex);
		}
		return null;
	}

	/**
	 * Hashes the payload with the salt appended, then strips any trailing '=' from the hash text.
	 */
	private static String sign(final String payload) {
		return stripPadding(Hasher.hash(payload + SIGNATURE_SALT));
	}

	private static String encodeBase64(final String s) {
		// Encodes with the platform default charset and NO_WRAP, so the output has no line breaks.
		return stripPadding(Base64.encodeToString(s.getBytes(), Base64.NO_WRAP));
	}

	private static String stripPadding(final String s) {
		String value = s;
		// Removes every trailing '=', for example turning "abc==" into "abc".
		while (value.substring(value.length() - 1).equals("=")) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}

	private static String buildTimedPayload(final String appId, final String deviceId, final String appVersion, final long delay) {
		// Current Unix seconds shifted by delay; with now at 1000 and a delay of 30, serverTime is
		// 1030.
		final long serverTime = System.currentTimeMillis() / 1000 + delay;
		return encodeBase64(new QueryBuilder()
				.append("_y", appId)
				.append("_t", deviceId)
				.append("_l", Locale.getDefault().toString())
				.append("_s", "1.1.0")
				.append("_b", appVersion)
				.append("_o", Build.VERSION.RELEASE)
				.append("_p", 2)
				.append("_d", Build.DEVICE)
				.append("_m", Build.MODEL)
				.append("_a", serverTime)
				.build());
	}

	/**
	 * Same fields as buildTimedPayload minus the _a time value, so install URLs carry no
	 * timestamp.
	 */
	private static String buildPayload(final String appId, final String deviceId, final String appVersion) {
		return encodeBase64(new QueryBuilder()
				.append("_y", appId)
				.append("_t", deviceId)
				.append("_l", Locale.getDefault().toString())
				.append("_s", "1.1.0")
				.append("_b", appVersion)
				.append("_o", Build.VERSION.RELEASE)
				.append("_p", 2)
				.append("_d", Build.DEVICE)
				.append("_m", Build.MODEL)
				.build());
	}

	static String buildInstallUrl(final String appId, final String deviceId, final String appVersion) {
		String payload = "";
		try {
			payload = URLEncoder.encode(buildPayload(appId, deviceId, appVersion), ENCODING);
		} catch (UnsupportedEncodingException ex) {
			Log.info("Failed to encode.", ex);
		}
		// The _cx signature is computed over the URL-encoded payload, the same string given as
		// _track.
		return new Uri.Builder()
				.scheme(getScheme())
				.authority(getHost(Endpoint.Install))
				.path(getPath(Endpoint.Install))
				.appendQueryParameter("_track", payload)
				.appendQueryParameter("_cx", sign(payload))
				.toString();
	}

	static String buildOptoutUrl(final String appId, final String deviceId, final String appVersion, final long delay) {
		String payload = "";
		try {
			payload = URLEncoder.encode(buildTimedPayload(appId, deviceId, appVersion, delay), ENCODING);
		} catch (UnsupportedEncodingException ex) {
			Log.info("Failed to encode.", ex);
		}
		return new Uri.Builder()
				.scheme(getScheme())
				.authority(getHost(Endpoint.Optout))
				.path(getPath(Endpoint.Optout))
				.appendQueryParameter("_track", payload)
				.appendQueryParameter("_cx", sign(payload))
				.toString();
	}
}
