/*
 * Builds hub request URLs. The UrlType constructor starts from the hub base URL setting plus a
 * fixed API path. Callers then chain appendPath and appendQueryParameter on one mutable
 * Uri.Builder, and build or toString reads the result.
 */
package com.pelnenix.bearing.client.global.service;

import android.net.Uri;

import com.pelnenix.bearing.client.ApplicationSettings;

/**
 * Builds hub URLs from the hub's base URL (a setting) and nx:// URLs inside the app.
 */
public class CompassUriBuilder {

    public enum UrlType {
        V3_SOCIAL_FEED_COMMENT_POST("v3/feed_items"),
        V3_EVENTS("v3/events"),
        V3_PUSH_REGISTRATIONS("v3/push_registrations"),
        V3_SIGN_IN("v3/sign_in");

        private final String path;

        UrlType(String path) {
            this.path = path;
        }
    }

    private final Uri.Builder builder;

    public CompassUriBuilder(UrlType urlType) {
        // appendEncodedPath adds the type's path unescaped, so its slash stays a separator:
        // V3_EVENTS gives <hub>/v3/events.
        builder = Uri.parse(ApplicationSettings.getHubUrl()).buildUpon().appendEncodedPath(urlType.path);
    }

    public CompassUriBuilder(String url) {
        builder = Uri.parse(url).buildUpon();
    }

    public CompassUriBuilder appendPath(String segment) {
        // Escapes the segment, so a slash inside it stays within this one segment.
        builder.appendPath(segment);
        return this;
    }

    public CompassUriBuilder appendQueryParameter(String key, String value) {
        builder.appendQueryParameter(key, value);
        return this;
    }

    public Uri build() {
        return builder.build();
    }

    @Override
    public String toString() {
        // Builds afresh on every call, so later appends still change what the next call returns.
        return build().toString();
    }
}
