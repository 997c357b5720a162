package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.EventGuideDataCache;

import org.json.JSONObject;

/**
 * The content a post was shared from, looked up in the local store.
 */
public class ParsedEntity {
    private final String objectType;
    private final String oid;

    public ParsedEntity(String objectType, String oid) {
        this.objectType = objectType;
        this.oid = oid;
    }

    /**
     * The entity's name, or the "unknown" string when the store does not hold it.
     */
    public String getName() {
        JSONObject item = EventGuideDataCache.getItem(objectType, oid);
        if (item == null || item.optString("name").isEmpty()) {
            return ApplicationDelegate.getContext().getString(R.string.unknown);
        }
        return item.optString("name");
    }
}
