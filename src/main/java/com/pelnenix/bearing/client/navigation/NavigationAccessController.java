/*
 * Answers access questions from the cached event: attendee-list membership from its top-level
 * JSON, and invite-only from its settings. Each is false without a cached event or key.
 */
package com.pelnenix.bearing.client.navigation;

import com.pelnenix.bearing.client.eventguide.EventGuideDataCache;
import com.pelnenix.bearing.client.model.Event;

public class NavigationAccessController {

    public static boolean isUserOnAttendeeList() {
        Event event = EventGuideDataCache.getEvent();
        return event != null && event.getJson().optBoolean("user_on_attendee_list");
    }

    public static boolean isEventInviteOnly() {
        Event event = EventGuideDataCache.getEvent();
        return event != null && event.getSettings().optBoolean("invite_only");
    }
}
