/*
 * Parses one feed post from hub JSON into an item with three optional parts: who posted it, the
 * post itself, and what it was posted on. The post part holds its counts and its like and flag
 * URLs. Like and flag state also has getters and setters on the item itself, which reach into the
 * object part, so callers can update it locally after a request. Every class here is Serializable,
 * so the whole item graph serializes.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.util.date.DateUtility;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * One post of the activity feed. Its likes and flags live on its object: the item's own getters and
 * setters for them read and write the object's values.
 */
public class FeedItem implements Serializable {
    private String oid;
    private Date published;
    private boolean commentable;
    private boolean flaggable;
    private Actor actor;
    /**
     * Holds the mutable like and flag state that the item-level getters and setters share.
     */
    private FeedItemObject object;
    private Target target;

    public static FeedItem fromJson(JSONObject json) {
        FeedItem item = new FeedItem();
        // oid is an empty string, not null, when the key is missing.
        item.oid = json.optString("oid");
        // published is passed as null when absent, leaving that case to DateUtility.
        item.published = DateUtility.stringToDate(json.optString("published", null));
        // A post without these keys counts as commentable and flaggable; only an explicit false
        // turns them off.
        item.commentable = json.optBoolean("commentable", true);
        item.flaggable = json.optBoolean("flaggable", true);
        // actor, object and target each stay null when their key is missing or is not a JSON
        // object, so callers must check them before reading.
        JSONObject actor = json.optJSONObject("actor");
        if (actor != null) {
            item.actor = new Actor();
            item.actor.displayName = actor.optString("display_name");
            item.actor.remoteImage = actor.optString("remote_image");
            item.actor.ident = actor.optString("ident");
        }
        JSONObject object = json.optJSONObject("object");
        if (object != null) {
            item.object = new FeedItemObject();
            // Inside the object, missing strings become empty strings, missing counts 0 and
            // missing booleans false.
            item.object.oid = object.optString("oid");
            item.object.content = object.optString("content");
            item.object.thumbLowRes = object.optString("thumb_low_res");
            item.object.remoteImage = object.optString("remote_image");
            item.object.commentsTotalCount = object.optInt("comments_total_count");
            item.object.likesTotalCount = object.optInt("likes_total_count");
            item.object.likesIncludesYou = object.optBoolean("likes_includes_you");
            item.object.likeCreateUrl = object.optString("like_create_url");
            item.object.likeDeleteUrl = object.optString("like_delete_url");
            item.object.flagIncludesYou = object.optBoolean("flag_includes_you");
            item.object.flagUrl = object.optString("flag_url");
        }
        JSONObject target = json.optJSONObject("target");
        if (target != null) {
            item.target = new Target();
            item.target.objectType = target.optString("object_type");
            item.target.oid = target.optString("oid");
        }
        return item;
    }

    public String getOid() {
        return oid;
    }

    public Actor getActor() {
        return actor;
    }

    public FeedItemObject getObject() {
        return object;
    }

    public Target getTarget() {
        return target;
    }

    public Date getPublished() {
        return published;
    }

    public boolean isCommentable() {
        return commentable;
    }

    public boolean isFlaggable() {
        return flaggable;
    }

    public boolean getLikesIncludesYou() {
        // Without an object part, the post reads as not liked, with 0 likes, and not flagged.
        return object != null && object.likesIncludesYou;
    }

    public void setLikesIncludesYou(boolean likesIncludesYou) {
        // Setters write through to the object part, so they need an item that was parsed with an
        // object; fromJson leaves it null otherwise.
        object.likesIncludesYou = likesIncludesYou;
    }

    public int getLikesTotalCount() {
        return object == null ? 0 : object.likesTotalCount;
    }

    public void setLikesTotalCount(int likesTotalCount) {
        object.likesTotalCount = likesTotalCount;
    }

    public boolean getFlagIncludesYou() {
        return object != null && object.flagIncludesYou;
    }

    public void setFlagIncludesYou(boolean flagIncludesYou) {
        object.flagIncludesYou = flagIncludesYou;
    }

    /**
     * Who posted the item, read from the actor JSON.
     */
    public static class Actor implements Serializable {
        private String displayName;
        private String remoteImage;
        private String ident;

        public String getDisplayName() {
            return displayName;
        }

        public String getRemoteImage() {
            return remoteImage;
        }

        public String getIdent() {
            return ident;
        }
    }

    /**
     * The post itself: its text and images, its comment and like counts, whether you liked or
     * flagged it, and the like-create, like-delete and flag URLs the hub sent.
     */
    public static class FeedItemObject implements Serializable {
        private String oid;
        private String content;
        private String thumbLowRes;
        private String remoteImage;
        private int commentsTotalCount;
        private int likesTotalCount;
        private boolean likesIncludesYou;
        private String likeCreateUrl;
        private String likeDeleteUrl;
        private boolean flagIncludesYou;
        private String flagUrl;

        public String getOid() {
            return oid;
        }

        public String getContent() {
            return content;
        }

        public String getThumbLowRes() {
            return thumbLowRes;
        }

        public String getRemoteImage() {
            return remoteImage;
        }

        public int getCommentsTotalCount() {
            return commentsTotalCount;
        }

        public int getLikesTotalCount() {
            return likesTotalCount;
        }

        public boolean getLikesIncludesYou() {
            return likesIncludesYou;
        }

        public String getLikeCreateUrl() {
            return likeCreateUrl;
        }

        public String getLikeDeleteUrl() {
            return likeDeleteUrl;
        }

        public boolean getFlagIncludesYou() {
            return flagIncludesYou;
        }

        public String getFlagUrl() {
            return flagUrl;
        }
    }

    /**
     * What the post was made on, by object type and oid, as the hub sent them.
     */
    public static class Target implements Serializable {
        private String objectType;
        private String oid;

        public String getObjectType() {
            return objectType;
        }

        public String getOid() {
            return oid;
        }
    }
}
