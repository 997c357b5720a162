package com.pelnenix.bearing.client.eventguide;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.game.GameController;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store of the active event's data, loaded from the hub: the event (with its
 * sessions, attendees and screens) and its feed. The screens read their items from here.
 */
public class EventGuideDataCache {
    private static final String TAG = EventGuideDataCache.class.getSimpleName();
    private static Event event;
    private static final List<FeedItem> feedItems = new ArrayList<>();

    /**
     * Loads the event, then its feed, then runs done; after a hub error the store keeps what it had.
     */
    public static void load(final Runnable done) {
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_EVENTS).appendPath(Event.getSelectedEventOid());
        new CompassHubHandler().doGet(withAccessToken(builder), new HttpClientResultCallback() {
            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object data) {
                event = new Event((JSONObject) data);
                GameController.importGameData(event.getJson().optJSONObject("game"));
                loadFeed(done);
            }

            @Override
            public void didFinishWithError(HubError hubError) {
                CCLogger.error(TAG, "load", "Event not loaded: " + hubError.getStatusCode());
                done.run();
            }
        });
    }

    public static void loadFeed(final Runnable done) {
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_EVENTS).appendPath(Event.getSelectedEventOid()).appendPath("feed");
        new CompassHubHandler().doGet(withAccessToken(builder), new HttpClientResultCallback() {
            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object data) {
                JSONArray items = (JSONArray) data;
                synchronized (feedItems) {
                    feedItems.clear();
                    for (int i = 0; i < items.length(); i++) {
                        feedItems.add(FeedItem.fromJson(items.optJSONObject(i)));
                    }
                }
                done.run();
            }

            @Override
            public void didFinishWithError(HubError hubError) {
                CCLogger.error(TAG, "loadFeed", "Feed not loaded: " + hubError.getStatusCode());
                done.run();
            }
        });
    }

    private static String withAccessToken(CompassUriBuilder builder) {
        if (AuthenticationHelper.isAuthenticated()) {
            builder.appendQueryParameter("access_token", AuthenticationHelper.getLocalAccessToken());
        }
        return builder.toString();
    }

    public static Event getEvent() {
        return event;
    }

    public static List<FeedItem> getFeedItems() {
        synchronized (feedItems) {
            return new ArrayList<>(feedItems);
        }
    }

    /**
     * The event's item of that table ("events", "sessions", "attendees", "screens") and oid.
     */
    public static JSONObject getItem(String tableName, String oid) {
        if (event == null || oid == null) {
            return null;
        }
        if ("events".equals(tableName)) {
            return oid.equals(event.getOid()) ? event.getJson() : null;
        }
        JSONArray items = event.getJson().optJSONArray(tableName);
        for (int i = 0; items != null && i < items.length(); i++) {
            if (oid.equals(items.optJSONObject(i).optString("oid"))) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    public static void saveDataInstance(FeedItem item) {
        synchronized (feedItems) {
            for (int i = 0; i < feedItems.size(); i++) {
                if (feedItems.get(i).getOid().equals(item.getOid())) {
                    feedItems.set(i, item);
                }
            }
        }
    }
}
