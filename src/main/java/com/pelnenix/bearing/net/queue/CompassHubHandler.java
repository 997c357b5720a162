/*
 * Each request posts didStartRequest to the main looper, runs the HTTP exchange on a shared cached
 * thread pool, then posts either didFinishRequest with the parsed body and headers or
 * didFinishWithError with a HubError. The start message is posted before the work is queued, and
 * every report goes through the same main-thread handler, so a callback sees the start before the
 * finish. Status codes of 400 and above become errors built from the error body; timeouts and
 * other I/O failures become errors with status 0 and no body.
 */
package com.pelnenix.bearing.net.queue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.httpclient.HttpResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests to the hub off the main thread and reports them on the main thread.
 */
public class CompassHubHandler {
    /**
     * Static, so every handler instance shares one pool whose threads are created on demand and
     * reused.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void doGet(String url, HttpClientResultCallback callback) {
        request("GET", url, null, callback);
    }

    public void doCreate(String url, JSONObject data, HttpClientResultCallback callback) {
        request("POST", url, data, callback);
    }

    public void doDelete(String url, HttpClientResultCallback callback) {
        request("DELETE", url, null, callback);
    }

    private void request(final String method, final String url, final JSONObject data, final HttpClientResultCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.didStartRequest();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    // Fifteen seconds to connect and thirty to read; a lapse surfaces as
                    // SocketTimeoutException below.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    // Only doCreate can pass a body; GET and DELETE send none.
                    if (data != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        OutputStream out = connection.getOutputStream();
                        out.write(data.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    final int statusCode = connection.getResponseCode();
                    // Below 400 the body comes from the input stream, otherwise from the error
                    // stream, which can be null and then gives an empty body.
                    InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String body = in == null ? "" : new String(readAll(in), "UTF-8");
                    if (statusCode < 400) {
                        final Object result = parse(body);
                        final HttpHeaders headers = new HttpHeaders(connection.getHeaderFields());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.didFinishRequest(statusCode, headers, result);
                            }
                        });
                    } else {
                        reportError(callback, HubError.forHttpStatus(new HttpResponseHelper.HttpResponse(statusCode, body)));
                    }
                } catch (SocketTimeoutException e) {
                    // A post that carries a photo times out while the photo uploads.
                    HubError.StatusCode code = data != null && data.has("photo") ? HubError.StatusCode.IMAGE_UPLOAD_TIMEOUT : HubError.StatusCode.NETWORK_ERROR;
                    // Status 0 and a null body mark that no answer arrived.
                    reportError(callback, new HubError(code, new HttpResponseHelper.HttpResponse(0, null)));
                } catch (IOException e) {
                    // SocketTimeoutException is an IOException, so its clause must come first for
                    // a timeout to be told apart; any other I/O failure lands here.
                    reportError(callback, new HubError(HubError.StatusCode.NETWORK_ERROR, new HttpResponseHelper.HttpResponse(0, null)));
                }
            }
        });
    }

    private void reportError(final HttpClientResultCallback callback, final HubError hubError) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.didFinishWithError(hubError);
            }
        });
    }

    /**
     * Reads until read returns 0 or less, then closes the stream, so the caller must not use it
     * afterwards.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    /**
     * Empty text gives null; otherwise it returns the first JSON value, such as an object or an
     * array, or the raw text when that does not parse.
     */
    private static Object parse(String body) {
        if (body.isEmpty()) {
            return null;
        }
        try {
            return new JSONTokener(body).nextValue();
        } catch (JSONException e) {
            return body;
        }
    }

    public static class SyncErrorHandler {

        /**
         * Tells the user why the hub refused, in the hub's own words where it gave them.
         */
        public static void handleUserFacingError(Activity activity, boolean retriable, Object userObject, HttpResponseHelper.HttpResponse response) {
            // No toast is shown for a missing or finishing activity.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            String message = response == null ? null : response.getMessage();
            // Falls back to the app's generic error string when the response is absent or its body
            // has no message.
            if (message == null) {
                message = activity.getString(R.string.compass_hub_handler_message_error);
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
