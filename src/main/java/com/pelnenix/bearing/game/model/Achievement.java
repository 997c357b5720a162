/*
 * Reads one achievement row from a cursor into immutable fields for display.
 */
package com.pelnenix.bearing.game.model;

import android.database.Cursor;

public class Achievement {
    private final String title;
    private final String tip;
    private final int points;
    private final long displayTime;

    /**
     * The cursor must sit on a row and include title, tip, points and display_time; a missing
     * column throws IllegalArgumentException.
     */
    public Achievement(Cursor cursor) {
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        tip = cursor.getString(cursor.getColumnIndexOrThrow("tip"));
        points = cursor.getInt(cursor.getColumnIndexOrThrow("points"));
        displayTime = cursor.getLong(cursor.getColumnIndexOrThrow("display_time"));
    }

    public String getTitle() {
        return title;
    }

    public String getTip() {
        return tip;
    }

    public int getPoints() {
        return points;
    }

    public String getDisplayPoints() {
        // Points as text for a label, so 25 gives "25".
        return String.valueOf(points);
    }

    /**
     * How long the achievement is shown, in milliseconds.
     */
    public long getDisplayTime() {
        return displayTime;
    }
}
