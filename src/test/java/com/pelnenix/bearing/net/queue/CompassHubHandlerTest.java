package com.pelnenix.bearing.net.queue;

import com.pelnenix.bearing.HubStandIn;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CompassHubHandlerTest {
    @Rule
    public HubStandIn hub = new HubStandIn();

    @Test
    public void aWriteReachesTheHubAndItsAnswerComesBack() throws Exception {
        final AtomicReference<Object> answer = new AtomicReference<>();
        new CompassHubHandler().doCreate(ApplicationSettings.getHubUrl() + "/v3/feed_items/f1/likes",
                new JSONObject().put("access_token", "tok-ann"), new HttpClientResultCallback() {
                    @Override
                    public void didFinishRequest(int statusCode, HttpHeaders headers, Object data) {
                        answer.set(data);
                    }
                });
        HubStandIn.waitFor(() -> answer.get() != null);

        assertEquals(3, ((JSONObject) answer.get()).getInt("likes_total_count"));
        JSONObject post = new JSONArray(hub.get("/v3/events/evt1/feed?access_token=tok-ann")).getJSONObject(0);
        assertTrue(post.getJSONObject("object").getBoolean("likes_includes_you"));
    }
}
