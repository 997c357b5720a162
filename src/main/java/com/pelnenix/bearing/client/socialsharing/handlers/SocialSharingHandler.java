package com.pelnenix.bearing.client.socialsharing.handlers;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Posts to the event's feed on the hub.
 */
public class SocialSharingHandler {
    private static final String TAG = SocialSharingHandler.class.getSimpleName();

    /**
     * The nx:// URL of an item's detail, for example "nx://sessions/s1", or null without an oid.
     */
    public static String getNxUrlForContext(String pluralForm, String oid) {
        if (TextUtils.isEmpty(oid)) {
            return null;
        }
        return "nx://" + pluralForm + "/" + oid;
    }

    /**
     * Sends the post (its "content", "entity_table_name", "entity_oid" and "photo_uri") with the
     * user's access token; a photo goes along as base64.
     */
    public void share(JSONObject sharedItem, HttpClientResultCallback callback, String metricsContext) {
        try {
            JSONObject data = new JSONObject(sharedItem.toString());
            data.put("access_token", AuthenticationHelper.getLocalAccessToken());
            data.putOpt("metrics_context", metricsContext);
            String photoUri = (String) data.remove("photo_uri");
            if (photoUri != null) {
                InputStream photo = ApplicationDelegate.getContext().getContentResolver().openInputStream(Uri.parse(photoUri));
                data.put("photo", Base64.encodeToString(CompassHubHandler.readAll(photo), Base64.NO_WRAP));
            }
            String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_EVENTS).appendPath(Event.getSelectedEventOid()).appendPath("feed").toString();
            new CompassHubHandler().doCreate(url, data, callback);
        } catch (JSONException | IOException e) {
            CCLogger.error(TAG, "share", "Post not sent", e);
        }
    }
}
