package com.pelnenix.bearing.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.EventGuideDataCache;
import com.pelnenix.bearing.client.model.Event;

/**
 * The app's settings, kept in the "settings" preferences: "hub_url" (the hub's base URL),
 * "event_oid" (the event shown) and "feature_<name>" (a feature switched on or off here, which
 * wins over the event's own "features").
 */
public class ApplicationSettings {

    public static SharedPreferences getPreferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean isFeatureEnabled(String name) {
        SharedPreferences preferences = getPreferences();
        if (preferences.contains("feature_" + name)) {
            return preferences.getBoolean("feature_" + name, false);
        }
        Event event = EventGuideDataCache.getEvent();
        return event != null && event.getFeatures().optBoolean(name, false);
    }

    public static String getHubUrl() {
        return getPreferences().getString("hub_url", ApplicationDelegate.getContext().getString(R.string.default_hub_url));
    }

    public static String getEventOid() {
        return getPreferences().getString("event_oid", ApplicationDelegate.getContext().getString(R.string.default_event_oid));
    }
}
