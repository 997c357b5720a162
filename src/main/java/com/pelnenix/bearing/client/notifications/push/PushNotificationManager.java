/*
 * Turns push payloads into local notifications and keeps this device's token registered with the
 * hub's push_registrations endpoint. An "enabled" flag in private preferences gates both. Enabling
 * stores true and registers; disabling stores false and deletes the token's registration. A
 * refreshed token re-registers only while enabled. Hub failures are only logged, so the stored
 * flag and the hub's record can differ after an error.
 */
package com.pelnenix.bearing.client.notifications.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.iid.InstanceID;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows push messages as notifications and keeps this device's registration with the hub. Push is
 * on until the user turns it off ("enabled" in the "push" preferences).
 */
public class PushNotificationManager {
    private static final String TAG = PushNotificationManager.class.getSimpleName();
    private static final String CHANNEL_ID = "event_messages";
    private final Context context;
    /**
     * Counts per instance, so a new manager starts again at id 1 and replaces an earlier
     * notification that had that id.
     */
    private int notificationId;

    public PushNotificationManager(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }

    private boolean isEnabled() {
        return getPreferences().getBoolean("enabled", true);
    }

    private String getToken() {
        // The token scoped to this app's package is both the body of a registration and the last
        // path segment of its deletion.
        return InstanceID.getInstance(context).getToken(context.getPackageName(), "GCM");
    }

    /**
     * The message's text is its "message" attribute, else its "default" one.
     */
    public void onPushReceived(Bundle data) {
        if (!isEnabled() || data == null) {
            return;
        }
        String message = data.getString("message", data.getString("default"));
        // A payload with neither key shows nothing.
        if (message == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, where the notification below needs CHANNEL_ID to exist
        // in order to be shown.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Pre-increment makes the first id 1, and each later message gets a new id, so messages
        // stack instead of replacing each other.
        notificationManager.notify(++notificationId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .build());
    }

    public void enablePushNotifications() {
        getPreferences().edit().putBoolean("enabled", true).apply();
        // Storing the flag first means onTokenRefreshed keeps registering from then on.
        register();
    }

    public void disablePushNotifications() {
        // The flag is stored before the request, so push stays off locally even if the delete
        // fails. The URL is <hub>/v3/push_registrations/<token>.
        getPreferences().edit().putBoolean("enabled", false).apply();
        String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_PUSH_REGISTRATIONS).appendPath(getToken()).toString();
        new CompassHubHandler().doDelete(url, getLoggingCallback("disablePushNotifications"));
    }

    public void onTokenRefreshed() {
        if (isEnabled()) {
            register();
        }
    }

    private void register() {
        JSONObject data = new JSONObject();
        try {
            data.put("token", getToken());
            // The body is {"token": <token>, "platform": "android"}; if building it throws,
            // nothing is sent.
            data.put("platform", "android");
        } catch (JSONException e) {
            return;
        }
        new CompassHubHandler().doCreate(new CompassUriBuilder(CompassUriBuilder.UrlType.V3_PUSH_REGISTRATIONS).toString(), data, getLoggingCallback("register"));
    }

    private HttpClientResultCallback getLoggingCallback(final String method) {
        // Only the error case is overridden here; the method name tags the log line so register
        // and disable failures can be told apart.
        return new HttpClientResultCallback() {
            @Override
            public void didFinishWithError(HubError hubError) {
                CCLogger.error(TAG, method, "Push registration not changed: " + hubError.getStatusCode());
            }
        };
    }
}
