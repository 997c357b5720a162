package com.pelnenix.bearing.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;

/**
 * Opens a game screen, named by its shortcode in IntentArgs.DETAIL_SHORTCODE, in the detail screen.
 */
public class GameDetailLoader {

    public void load(Activity activity, Bundle extras) {
        activity.startActivity(new Intent(activity, DetailActivity.class)
                .putExtras(extras)
                .putExtra("table_name", "screens")
                .putExtra("oid", extras.getString(IntentArgs.DETAIL_SHORTCODE)));
    }
}
