package net.brinenor.tracking.android;

/**
 * Sends the stored events on.
 */
interface Dispatcher {

    /**
     * EventSender calls this on the main thread, once per dispatch interval.
     */
    void dispatch();
}
