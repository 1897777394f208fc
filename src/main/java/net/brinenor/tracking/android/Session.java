/*
 * Parses the configuration endpoint's JSON answer into a session config that cannot change once
 * built. The config holds the session id, the first-open flag, the clock offset, the opt-out flag,
 * the record lifetime and the plan. fromBytes turns a malformed answer into an
 * IllegalArgumentException, so a Session is never built with a field unset.
 */
package net.brinenor.tracking.android;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Session config from the configuration endpoint.
 */
final class Session {

    private static final String OPEN_PLAN = "open";

    final String id;
    final boolean firstOpen;
    /**
     * Server clock minus the request's "_k", in seconds.
     */
    final long timestamp;
    final boolean optedOut;
    /**
     * Seconds a dispatched record stays valid.
     */
    final long expiryTime;
    private final String plan;

    private Session(JSONObject json) throws JSONException {
        this.id = json.getString("id");
        this.firstOpen = json.getBoolean("firstOpen");
        this.timestamp = json.getLong("timestamp");
        this.optedOut = json.getBoolean("optedOut");
        this.expiryTime = json.getLong("expiryTime");
        this.plan = json.getString("plan");
    }

    /**
     * The bytes are read as UTF-8; every key is required, because getString, getBoolean and
     * getLong throw when a key is missing.
     */
    static Session fromBytes(byte[] bytes) {
        try {
            return new Session(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid session config.", e);
        }
    }

    /**
     * Exact, case-sensitive comparison: any other plan string is not the open plan.
     */
    boolean isOpenPlan() {
        return OPEN_PLAN.equals(plan);
    }
}
