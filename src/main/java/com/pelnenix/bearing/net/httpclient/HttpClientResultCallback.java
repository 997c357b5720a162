package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;

import java.util.List;

/**
 * What a hub request reports, always on the main thread. CompassHubHandler calls didStartRequest,
 * then didFinishRequest or didFinishWithError; callbacks written in the older form (onSuccess,
 * onFailure) are reached through the defaults below.
 */
public interface HttpClientResultCallback {

    default void didStartRequest() {
    }

    default void didFinishRequest(int statusCode, HttpHeaders headers, Object data) {
        onSuccess(data, null);
    }

    default void didFinishWithError(HubError hubError) {
        onFailure(hubError.isRetriable(), null, hubError.getResponse());
    }

    default void onProgress(double progress) {
    }

    default void onSuccess(Object userObject, List<String> values) {
    }

    default void onSuccess(boolean requiresCacheIntervention, List<String> values) {
    }

    default void onFailure(boolean retriable, Object userObject, HttpResponseHelper.HttpResponse errorResponse) {
    }
}
