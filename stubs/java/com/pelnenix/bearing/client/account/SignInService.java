package com.pelnenix.bearing.client.account;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.queue.CompassHubHandler;

import org.json.JSONObject;

/**
 * Stand-in for the sign-in service, which is not rebuilt here: it asks the hub (stand-in) for an
 * access token that the hub knows and keeps it as the local access token.
 */
public class SignInService {

    public static void signIn(final Runnable afterSignIn) {
        new CompassHubHandler().doCreate(new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SIGN_IN).toString(), new JSONObject(), new HttpClientResultCallback() {
            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object data) {
                AuthenticationHelper.setLocalAccessToken(((JSONObject) data).optString("access_token"));
                if (afterSignIn != null) {
                    afterSignIn.run();
                }
            }
        });
    }
}
