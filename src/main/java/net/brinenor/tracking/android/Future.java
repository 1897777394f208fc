package net.brinenor.tracking.android;

/**
 * A future whose result can also be handed to a callback.
 */
interface Future<V> extends java.util.concurrent.Future<V> {

    /**
     * The callback gets either the result or the exception that ended the future.
     */
    Future<V> setCallback(ResultCallback<V> callback);
}
