package net.brinenor.tracking.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a {@code k=v&k=v} query with URL-encoded values. Null values and the MIN_VALUE sentinels
 * that Item uses for unset numbers are left out.
 */
final class QueryBuilder {

    private final StringBuilder query;

    QueryBuilder() {
        this("");
    }

    /**
     * Goes on from an already built query.
     */
    QueryBuilder(String query) {
        this.query = new StringBuilder(query);
    }

    QueryBuilder append(String key, String value) {
        // A null value adds neither the key nor an '&'.
        if (null == value) return this;
        // '&' goes only between pairs, so the first pair has none.
        if (query.length() > 0) query.append('&');
        query.append(encode(key)).append('=').append(encode(value));
        return this;
    }

    QueryBuilder append(String key, int value) {
        // Integer.MIN_VALUE is the sentinel Item uses for an unset number, so it is skipped.
        return Integer.MIN_VALUE == value ? this : append(key, String.valueOf(value));
    }

    /**
     * A long has no sentinel, so every value is written, including 0.
     */
    QueryBuilder append(String key, long value) {
        return append(key, String.valueOf(value));
    }

    QueryBuilder append(String key, double value) {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one. Only that
        // exact value is skipped; 0.0 and negatives are still written.
        return Double.MIN_VALUE == value ? this : append(key, String.valueOf(value));
    }

    String build() {
        return query.toString();
    }

    private static String encode(String s) {
        try {
            // URLEncoder turns a space into '+', so "red shoes" becomes red+shoes.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
