package com.pelnenix.bearing.net.httpclient;

import org.json.JSONObject;

public class HttpResponseHelper {

    /**
     * A hub answer: its status code (0 when none arrived) and its body.
     */
    public static class HttpResponse {
        private final int statusCode;
        private final String body;

        public HttpResponse(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * The "message" that the hub puts in an error body, or null.
         */
        public String getMessage() {
            try {
                return new JSONObject(body).optString("message", null);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
