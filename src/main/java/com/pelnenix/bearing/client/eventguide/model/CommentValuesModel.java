package com.pelnenix.bearing.client.eventguide.model;

import android.text.TextUtils;

import com.pelnenix.bearing.client.model.FeedItem;

/**
 * What a feed card shows: the post, and whether it can be shared.
 */
public class CommentValuesModel {
    private final FeedItem feedItem;

    public CommentValuesModel(FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    public String getFeedItemOid() {
        return feedItem.getObject() == null ? feedItem.getOid() : feedItem.getObject().getOid();
    }

    /**
     * A post can be shared when it has text or a photo to share.
     */
    public boolean canSharePost() {
        FeedItem.FeedItemObject object = feedItem.getObject();
        return object != null && (!TextUtils.isEmpty(object.getContent()) || !TextUtils.isEmpty(object.getRemoteImage()));
    }
}
