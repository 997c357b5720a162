/*
 * Wraps one event's hub JSON and reads each field from it on demand.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.ApplicationSettings;

import org.json.JSONObject;

/**
 * The event as the hub gives it.
 */
public class Event {
    private final JSONObject json;

    public Event(JSONObject json) {
        this.json = json;
    }

    public static String getSelectedEventOid() {
        return ApplicationSettings.getEventOid();
    }

    public String getOid() {
        // A missing oid reads as an empty string, while a missing name reads as null.
        return json.optString("oid");
    }

    public String getName() {
        return json.optString("name", null);
    }

    public JSONObject getSettings() {
        return optObject("settings");
    }

    public JSONObject getFeatures() {
        return optObject("features");
    }

    public JSONObject getJson() {
        return json;
    }

    private JSONObject optObject(String name) {
        JSONObject value = json.optJSONObject(name);
        // An absent or non-object value gives a fresh empty object, so getSettings and getFeatures
        // never return null, but anything put into that fresh object is not kept.
        return value == null ? new JSONObject() : value;
    }
}
