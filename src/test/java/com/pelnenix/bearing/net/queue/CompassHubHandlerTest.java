package com.pelnenix.bearing.net.queue;

import com.pelnenix.bearing.HubStandIn;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.httpclient.HttpResponseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        HubStandIn.waitFor(isSet(answer));

        assertEquals(3, ((JSONObject) answer.get()).getInt("likes_total_count"));
        JSONObject post = new JSONArray(hub.get("/v3/events/evt1/feed?access_token=tok-ann")).getJSONObject(0);
        assertEquals("f1", post.getString("oid"));
        assertTrue(post.getJSONObject("object").getBoolean("likes_includes_you"));
    }

    @Test
    public void aRefusedWriteReachesBothFormsOfCallback() throws Exception {
        final AtomicReference<HubError> newForm = new AtomicReference<>();
        final AtomicReference<HttpResponseHelper.HttpResponse> olderForm = new AtomicReference<>();
        new CompassHubHandler().doDelete(ApplicationSettings.getHubUrl() + "/v3/feed_items/f1/likes?access_token=nobody", new HttpClientResultCallback() {
            @Override
            public void didFinishWithError(HubError hubError) {
                newForm.set(hubError);
            }
        });
        new CompassHubHandler().doDelete(ApplicationSettings.getHubUrl() + "/v3/feed_items/f1/likes?access_token=nobody", new HttpClientResultCallback() {
            @Override
            public void onFailure(boolean retriable, Object userObject, HttpResponseHelper.HttpResponse errorResponse) {
                assertFalse(retriable);
                olderForm.set(errorResponse);
            }

            @Override
            public void onSuccess(Object userObject, List<String> values) {
                throw new AssertionError("refused write reported as a success");
            }
        });
        HubStandIn.waitFor(isSet(newForm));
        HubStandIn.waitFor(isSet(olderForm));

        assertEquals(HubError.StatusCode.UNAUTHORIZED, newForm.get().getStatusCode());
        assertEquals(401, olderForm.get().getStatusCode());
        assertEquals("Unknown access token", olderForm.get().getMessage());
    }

    private static Callable<Boolean> isSet(final AtomicReference<?> reference) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reference.get() != null;
            }
        };
    }
}
