package net.brinenor.tracking.android;

/**
 * Debug writes the SDK's debug log lines; Release writes none.
 */
public enum TrackingMode {
    /**
     * Chosen through setTrackingMode, which turns Log.debug output on or off.
     */
    Debug,
    Release
}
