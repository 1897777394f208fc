/*
 * Connects the device id load to a tracker action. Once the id arrives, it asks the tracker's
 * settings for the session config and passes that config to the action. A failed id load or a
 * missing config ends the chain with a warning.
 */
package net.brinenor.tracking.android;

/**
 * Takes the loaded device id, gets its Session and hands it to the action; no session, no action.
 */
final class ConfigDelegate implements ResultCallback<String> {

    private TrackerImpl tracker;
    private TrackerImpl.ConfigCallback action;

    ConfigDelegate(TrackerImpl tracker, TrackerImpl.ConfigCallback action) {
        this.tracker = tracker;
        this.action = action;
    }

    @Override
    public final void onComplete(String deviceId, Exception exception) {
        // If loading the id fails, parseSession is never called, so no request is made and no
        // event is tracked.
        if (null != exception) {
            Log.warn("Failed to get the device id.", exception);
            return;
        }
        tracker.settings.parseSession(deviceId, new ResponseParser.Callback() {
            @Override
            public void onResponse(Session session) {
                // parseSession hands null both when the fetch failed and when no config came back,
                // so this one check covers both cases.
                if (null == session) {
                    Log.warn("No session config; the event is not tracked.");
                    return;
                }
                action.onConfigReceived(session);
            }
        });
    }
}
