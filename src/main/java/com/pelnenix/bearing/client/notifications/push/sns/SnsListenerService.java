/*
 * Relays each incoming push message as a package-scoped broadcast that carries the raw data Bundle
 * under bundlePushMessage; SnsPushNotificationBroadcastReceiver reads that extra and passes it to
 * PushNotificationManager.onPushReceived.
 */
package com.pelnenix.bearing.client.notifications.push.sns;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Broadcasts an intent containing push message and attributes.
 *
 */
public class SnsListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        Intent pushMessageIntent = new Intent();
        // The sender id in from is not forwarded; only the Bundle travels with the intent.
        pushMessageIntent.putExtra("bundlePushMessage", data);
        pushMessageIntent.setAction("pushMessageReceived");
        pushMessageIntent.addCategory("com.pelnenix.appOvxkdHuKL4");
        pushMessageIntent.setPackage(getPackageName());
        sendBroadcast(pushMessageIntent);
    }
}
