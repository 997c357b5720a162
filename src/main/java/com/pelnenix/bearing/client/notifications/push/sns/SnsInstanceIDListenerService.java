/*
 * Turns an instance-ID token refresh into a package-scoped broadcast with action
 * pushTokenRefreshed, which SnsPushNotificationBroadcastReceiver maps to
 * PushNotificationManager.onTokenRefreshed.
 */
package com.pelnenix.bearing.client.notifications.push.sns;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Broadcasts intent when push token is refreshed.
 *
 */
public class SnsInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent refreshTokenIntent = new Intent();
        refreshTokenIntent.setAction("pushTokenRefreshed");
        refreshTokenIntent.addCategory("com.pelnenix.appOvxkdHuKL4");
        // Limiting the intent to this package keeps the refresh notice within the app.
        refreshTokenIntent.setPackage(getPackageName());
        sendBroadcast(refreshTokenIntent);
    }
}
