/*
 * Runnable that downloads one URL via the fetcher, parses the bytes with the spec, and passes the
 * parsed object or the exception back to the fetcher with the URL.
 */
package net.brinenor.tracking.android;

final class RequestTask implements Runnable {

    private HttpFetcher client;
    private String url;
    private RequestSpec parser;

    RequestTask(HttpFetcher client, String url, RequestSpec parser) {
        this.client = client;
        this.url = url;
        this.parser = parser;
    }

    @Override
    public final void run() {
        try {
            Log.debug("Request: " + url);
            byte[] result = client.download(url);
            Object parsedResult = parser.parseResponse(result);
            client.deliverResult(parsedResult, url);
        } catch (Exception e) {
            Log.error("Failed to request.", e);
            client.deliverError(e, url);
        }
    }

}
