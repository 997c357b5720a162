package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google Play services' instance ID, which is not served here: it makes this
 * install's push token once and keeps it, where the real service would get one from Google.
 */
public class InstanceID {
    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences("gms_instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope) {
        String token = preferences.getString(scope, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(scope, token).apply();
        }
        return token;
    }
}
