package net.brinenor.tracking.android;

/**
 * Receives a future's result, or the exception that ended it.
 */
interface ResultCallback<V> {

    /**
     * The result has meaning only when exception is null.
     */
    void onComplete(V result, Exception exception);
}
