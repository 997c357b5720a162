package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.notifications.push.PushNotificationManager;
import com.pelnenix.bearing.client.notifications.push.sns.SnsPushNotificationBroadcastReceiver;

public class ApplicationDelegate extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // The SNS services send package-limited broadcasts; this receiver turns them into
        // PushNotificationManager calls.
        SnsPushNotificationBroadcastReceiver pushReceiver = new SnsPushNotificationBroadcastReceiver(new PushNotificationManager(context));
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(pushReceiver, pushReceiver.buildIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, pushReceiver.buildIntentFilter());
        }
        BaseGameActivity.registerPlayerActionReceiver(context);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isTablet() {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
