/*
 * Robolectric tests of push messages. push hands a message bundle to a freshly built
 * SnsListenerService and returns every notification posted so far. enable sends the broadcast that
 * switches push on or off. registered polls the hub's registration list for this app's instance ID
 * token, and one callable checks either presence or absence.
 */
package com.pelnenix.bearing.client.notifications.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.iid.InstanceID;
import com.pelnenix.bearing.HubStandIn;
import com.pelnenix.bearing.client.notifications.push.sns.SnsInstanceIDListenerService;
import com.pelnenix.bearing.client.notifications.push.sns.SnsListenerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    @Rule
    public HubStandIn hub = new HubStandIn();
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> push(String text) {
        Bundle data = new Bundle();
        data.putString("message", text);
        // The text goes under the "message" key, which the first test expects as the notification
        // text.
        Robolectric.buildService(SnsListenerService.class).create().get().onMessageReceived("from", data);
        // Idling the main looper lets any work posted there finish before the notifications are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void enable(boolean on) {
        // setPackage and the category limit the broadcast to receivers in this app that declare
        // that category.
        app.sendBroadcast(new Intent("actionEnablePushMessages").setPackage(app.getPackageName())
                .addCategory("com.pelnenix.appOvxkdHuKL4").putExtra("pushMessagingEnabled", on));
    }

    private Callable<Boolean> registered(final boolean is) {
        // The result is true when the token's presence matches is. So registered(false) waits for
        // the registration to disappear.
        return () -> hub.get("/v3/push_registrations").contains(InstanceID.getInstance(app).getToken(app.getPackageName(), "GCM")) == is;
    }

    @Test
    public void aMessageShowsANotification() {
        List<Notification> shown = push("Doors open");
        assertEquals(1, shown.size());
        assertEquals("Doors open", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushCanBeTurnedOffAndOn() throws Exception {
        enable(true);
        HubStandIn.waitFor(registered(true));
        enable(false);
        HubStandIn.waitFor(registered(false));
        // Once push is switched off, a message posts no notification.
        assertTrue(push("Not shown").isEmpty());
        enable(true);
        HubStandIn.waitFor(registered(true));
    }

    @Test
    public void aTokenRefreshRegistersTheToken() throws Exception {
        // A token refresh alone, with no enable broadcast, is expected to register the token.
        Robolectric.buildService(SnsInstanceIDListenerService.class).create().get().onTokenRefresh();
        HubStandIn.waitFor(registered(true));
    }
}
