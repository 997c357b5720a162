package com.pelnenix.bearing.client.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The signed-in user's hub access token, kept in the "account" preferences under "access_token".
 */
public class AuthenticationHelper {

    private static SharedPreferences getPreferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public static boolean isAuthenticated() {
        return !TextUtils.isEmpty(getLocalAccessToken());
    }

    public static String getLocalAccessToken() {
        return getPreferences().getString("access_token", null);
    }

    public static void setLocalAccessToken(String token) {
        getPreferences().edit().putString("access_token", token).apply();
    }
}
