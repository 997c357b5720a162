package com.pelnenix.bearing.client.navigation.access;

import android.content.Context;

import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;

public class NavigationHelper {

    public static void navigateToAttendee(String ident, Context context) {
        String nxUrl = SocialSharingHandler.getNxUrlForContext("attendees", ident);
        if (nxUrl != null) {
            context.startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, nxUrl));
        }
    }
}
