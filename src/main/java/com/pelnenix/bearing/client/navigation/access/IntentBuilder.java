package com.pelnenix.bearing.client.navigation.access;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.CommentListActivity;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;

/**
 * Turns the app's nx:// URLs into intents: "nx://commentList" opens a post's detail,
 * "nx://<table>/<oid>" the detail of that item.
 */
public class IntentBuilder {

    public Intent buildBaseActivityIntentFromNxUrl(Context context, String nxUrl) {
        Uri uri = Uri.parse(nxUrl);
        if ("commentList".equals(uri.getHost())) {
            return new Intent(context, CommentListActivity.class);
        }
        return new Intent(context, DetailActivity.class)
                .putExtra("table_name", uri.getHost())
                .putExtra("oid", uri.getLastPathSegment());
    }
}
