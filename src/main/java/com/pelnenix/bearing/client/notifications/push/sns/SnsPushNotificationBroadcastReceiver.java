/*
 * Dispatches three broadcast actions to a PushNotificationManager: delivered push messages, token
 * refreshes, and a request to switch push messaging on or off. The two SNS listener services send
 * the first two actions and tag them with the same category that buildIntentFilter adds. As a
 * result, a receiver registered with that filter gets their intents.
 */
package com.pelnenix.bearing.client.notifications.push.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.pelnenix.bearing.client.notifications.push.PushNotificationManager;

/**
 * Converts intents into PushNotificationManager method calls.
 *
 * <code>
 * <br/>
 * SnsPushNotificationBroadcastReceiver broadcastReceiver = new SnsPushNotificationBroadcastReceiver(manager);<br/><br/>
 * LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, broadcastReceiver.buildIntentFilter());<br/>
 * </code>
 * <br/>
 * If registering this receiver in AndroidManifest.xml, set ${CATEGORY_NAME} equal to the category used by buildIntentFilter().
 * <br/>
 * <code>
 * &lt;receiver android:name=".SnsPushNotificationBroadcastReceiver"&gt; <br/>
 *     &lt;intent-filter&gt;<br/>
 *         &lt;action android:name="pushMessageReceived"/&gt;<br/>
 *         &lt;action android:name="pushTokenRefreshed"/&gt;<br/>
 *         &lt;category android:name=&quot;${CATEGORY_NAME}&quot;/&gt;<br/>
 *     &lt;/intent-filter&gt;<br/>
 * &lt;/receiver&gt;<br/>
 * </code>
 */
public class SnsPushNotificationBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = SnsPushNotificationBroadcastReceiver.class.getSimpleName();

    /**
     * Assigned only in the constructor; every handled action is forwarded to it.
     */
    private PushNotificationManager manager;

    public SnsPushNotificationBroadcastReceiver(PushNotificationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions not listed below fall through the switch and are ignored.
        switch (intent.getAction()) {
            case "pushMessageReceived":
                // The Bundle is passed on as is and is null if the sender left out the
                // bundlePushMessage extra.
                Bundle data = intent.getBundleExtra("bundlePushMessage");
                manager.onPushReceived(data);
                break;
            case "actionEnablePushMessages":
                // A missing extra defaults to false, so an enable intent without
                // pushMessagingEnabled disables push notifications.
                boolean enable = intent.getBooleanExtra("pushMessagingEnabled", false);
                if (enable) {
                    manager.enablePushNotifications();
                } else {
                    manager.disablePushNotifications();
                }
                break;
            case "pushTokenRefreshed":
                manager.onTokenRefreshed();
                break;
        }
    }

    /**
     * Lists all three handled actions plus the category the SNS services attach to their intents,
     * so those intents pass Android's category test for this filter.
     */
    public IntentFilter buildIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("pushMessageReceived");
        filter.addAction("pushTokenRefreshed");
        filter.addAction("actionEnablePushMessages");
        filter.addCategory("com.pelnenix.appOvxkdHuKL4");
        return filter;
    }
}
