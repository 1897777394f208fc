package net.brinenor.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stores the referrer of the com.android.vending.INSTALL_REFERRER broadcast; the tracker's
 * referrer listener sends it on.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // A broadcast without a referrer extra stores nothing.
        if (null != referrer) TrackingRequest.saveReferrer(context, referrer);
    }
}
