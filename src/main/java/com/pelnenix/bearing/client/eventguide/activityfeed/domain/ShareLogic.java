package com.pelnenix.bearing.client.eventguide.activityfeed.domain;

import android.content.Intent;
import android.text.TextUtils;

import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterType;

public class ShareLogic {

    public Intent getAppChooserShareIntent(String title, String feedItemOid, FeedItem feedItem, TrackedParameterContext metricsContext) {
        FeedItem.FeedItemObject object = feedItem.getObject();
        StringBuilder text = new StringBuilder();
        if (feedItem.getActor() != null) {
            text.append(feedItem.getActor().getDisplayName()).append(": ");
        }
        text.append(object.getContent());
        if (!TextUtils.isEmpty(object.getRemoteImage())) {
            text.append("\n").append(object.getRemoteImage());
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text.toString().trim())
                .putExtra("feed_item_oid", feedItemOid);
        Intent chooser = Intent.createChooser(send, title);
        if (metricsContext != null) {
            chooser.putExtra(TrackedParameterType.ACTION_CONTEXT.toString(), metricsContext.toString());
        }
        return chooser;
    }
}
