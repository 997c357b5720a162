package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.eventguide.EventGuideDataCache;

public class EventSetting {

    /**
     * The active event's setting of that name, or null when there is no event or no such setting.
     */
    public static String settingValueForName(String name) {
        Event event = EventGuideDataCache.getEvent();
        if (event == null || !event.getSettings().has(name)) {
            return null;
        }
        return event.getSettings().optString(name);
    }
}
