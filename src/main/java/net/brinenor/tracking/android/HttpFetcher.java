/*
 * Runs HTTP GET requests described by a RequestSpec on one background thread and hands each parsed
 * result to a ResultFuture. fetch builds the URL, and a caller asking for a URL already in flight
 * joins that URL's list of futures instead of starting a second download. RequestTask downloads
 * and parses, then calls deliverResult or deliverError. Those remove the URL's list from pending
 * and complete every future in it, so a later fetch of the same URL starts a fresh download.
 */
package net.brinenor.tracking.android;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP で HTTP GET するクラス。
 */
final class HttpFetcher {

	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT_MS = 3000;
	private static final int HTTP_OK = 200;

	private static HttpFetcher instance = null;

	/**
	 * A single thread, so downloads run one after another in submission order.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Maps each URL in flight to the futures waiting on it; guarded by locking on the map itself.
	 */
	private Map<String, List<ResultFuture>> pending = new HashMap<String, List<ResultFuture>>();

	private HttpFetcher() {
	}

	static synchronized HttpFetcher getInstance() {
		if (instance == null) {
			instance = new HttpFetcher();
		}
		return instance;
	}

	private static byte[] readAll(final InputStream is) throws IOException {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			final byte[] buffer = new byte[1024];
			while (true) {
				final int len = is.read(buffer);
				if (-1 == len) {
					break;
				}
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} finally {
			bos.close();
		}
	}

	final class RequestTask implements Runnable {
		private HttpFetcher sender;
		private String key;
		private RequestSpec request;

		RequestTask(final HttpFetcher sender, final String key, final RequestSpec request) {
			this.sender = sender;
			this.key = key;
			this.request = request;
		}

		@Override
		public void run() {
			try {
				final String url = HttpFetcher.buildUrl(this.request);
				byte[] bytes = HttpFetcher.download(url);
				this.sender.deliverResult(this.request.parseResponse(bytes), this.key);
			} catch (Throwable ex) {
				this.sender.deliverError(new RuntimeException(ex), this.key);
			}
		}
	}

	final synchronized <V> Future<V> fetch(final RequestSpec<V> request) {
		final String url = buildUrl(request);
		final ResultFuture<V> future = new ResultFuture<>();
		synchronized (this.pending) {
			// A list here means the same URL is already queued or downloading, so this future just
			// waits for that result.
			final List<ResultFuture> futureList = this.pending.get(url);
			if (futureList != null) {
				futureList.add(future);
				return future;
			}
			final ArrayList<ResultFuture> futures = new ArrayList<ResultFuture>();
			futures.add(future);
			this.pending.put(url, futures);
		}
		this.executor.execute(new RequestTask(this, url, request));
		return future;
	}

	private static String buildUrl(final RequestSpec<?> request) {
		final Uri.Builder builder = new Uri.Builder()
				.scheme(request.getScheme())
				.authority(request.getAuthority())
				.path(request.getPath());
		final Map<String, String> params = request.getParams();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				builder.appendQueryParameter(param.getKey(), param.getValue());
			}
		}
		return builder.toString();
	}

	static byte[] download(final String url) throws IOException {
		InputStream is = null;
		try {
			final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setUseCaches(true);
			conn.setDoInput(true);
			conn.connect();
			final int code = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, is treated as a failure.
			if (HTTP_OK != code) {
				throw new IOException("Invalid response code: " + code);
			}
			is = conn.getInputStream();
			return readAll(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	<V> void deliverResult(V result, String key) {
		complete(result, null, key);
	}

	void deliverError(Exception error, String key) {
		complete(null, error, key);
	}

	final <V> void complete(V result, Exception error, String key) {
		synchronized (this.pending) {
			// The entry is removed before the futures complete, so any fetch arriving after this
			// point queues a new download rather than joining a finished one.
			final List<ResultFuture> futures = this.pending.remove(key);
			if (futures != null) {
				for (final ResultFuture future : futures) {
					if (error == null) {
						future.complete(result);
					} else {
						future.fail(error);
					}
				}
			}
		}
	}
}
