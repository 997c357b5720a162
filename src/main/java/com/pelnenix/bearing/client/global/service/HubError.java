/*
 * Classifies a failed hub call as a StatusCode kept with its response, and tells callers whether
 * trying the call again may help.
 */
package com.pelnenix.bearing.client.global.service;

import com.pelnenix.bearing.net.httpclient.HttpResponseHelper;

public class HubError {

    public enum StatusCode {
        NETWORK_ERROR, UNAUTHORIZED, NOT_FOUND, CLIENT_ERROR, SERVER_ERROR, IMAGE_UPLOAD_TIMEOUT
    }

    private final StatusCode statusCode;
    private final HttpResponseHelper.HttpResponse response;

    public HubError(StatusCode statusCode, HttpResponseHelper.HttpResponse response) {
        this.statusCode = statusCode;
        this.response = response;
    }

    public static HubError forHttpStatus(HttpResponseHelper.HttpResponse response) {
        int status = response.getStatusCode();
        // Checked in order: 401 gives UNAUTHORIZED, 404 NOT_FOUND, 500 and above SERVER_ERROR, and
        // anything else CLIENT_ERROR. So 403 becomes CLIENT_ERROR and 503 SERVER_ERROR.
        StatusCode code = status == 401 ? StatusCode.UNAUTHORIZED : status == 404 ? StatusCode.NOT_FOUND
                : status >= 500 ? StatusCode.SERVER_ERROR : StatusCode.CLIENT_ERROR;
        return new HubError(code, response);
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public HttpResponseHelper.HttpResponse getResponse() {
        return response;
    }

    /**
     * Only failures that may pass by themselves are worth trying again.
     */
    public boolean isRetriable() {
        // forHttpStatus never yields NETWORK_ERROR or IMAGE_UPLOAD_TIMEOUT; they arrive only
        // through the constructor.
        return statusCode == StatusCode.NETWORK_ERROR || statusCode == StatusCode.SERVER_ERROR
                || statusCode == StatusCode.IMAGE_UPLOAD_TIMEOUT;
    }
}
