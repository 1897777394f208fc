package net.brinenor.tracking.android;

import java.util.Map;

/**
 * What HttpFetcher needs to build a GET url and to parse its response.
 */
interface RequestSpec<V> {

    String getScheme();

    String getAuthority();

    String getPath();

    Map<String, String> getParams();

    /**
     * Gets the response body as raw bytes.
     */
    V parseResponse(byte[] bytes);
}
