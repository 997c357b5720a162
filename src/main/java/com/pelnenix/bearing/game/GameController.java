/*
 * Keeps the game's state in the content provider's tables. importGameData replaces the game
 * definition tables from a JSON object, then seeds one progress row per achievement and one player
 * row. recordPlayerAction logs each action, advances progress for every rule that names its
 * trigger and awards points for the achievements it completes. All reads and writes go through the
 * app context's ContentResolver; the import runs on a background pool, while recordPlayerAction
 * runs on the caller's thread.
 */
package com.pelnenix.bearing.game;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.Achievement;
import com.pelnenix.bearing.game.model.PlayerAction;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The game's rules, run on its tables through GameContentProvider.
 */
public class GameController {
    /**
     * These tables are wiped and reloaded on each import; player_progress, player and
     * player_actions are not listed, so they keep their rows.
     */
    private static final String[] GAME_TABLES = {"achievements", "categories", "game_info", "rule_actions"};
    /**
     * The game keeps a single player row under this id.
     */
    private static final String PLAYER_ID = "1";

    private static ContentResolver getContentResolver() {
        return ApplicationDelegate.getContext().getContentResolver();
    }

    public static String getRulesScreenShortcode() {
        Cursor cursor = getContentResolver().query(GameContentProvider.getUri("game_info"), new String[]{"rules_screen_shortcode"}, null, null, null);
        try {
            // Returns the first game_info row's shortcode, or null when the table is empty or the
            // query yields no cursor.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces the game's data with the event's, off the main thread. Each achievement gets a
     * progress row and the player a row, where they have none yet, so progress survives a reload.
     */
    public static void importGameData(final JSONObject game) {
        // A null event returns at once without touching any table.
        if (game == null) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = getContentResolver();
                for (String table : GAME_TABLES) {
                    JSONArray rows = game.optJSONArray(table);
                    // A table missing from the JSON gives zero values, so the delete below still
                    // empties it.
                    ContentValues[] values = new ContentValues[rows == null ? 0 : rows.length()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = toContentValues(rows.optJSONObject(i));
                    }
                    // The delete comes before the insert so rows from an earlier import never mix
                    // with the new ones.
                    resolver.delete(GameContentProvider.getUri(table), null, null);
                    resolver.bulkInsert(GameContentProvider.getUri(table), values);
                }
                JSONArray achievements = game.optJSONArray("achievements");
                for (int i = 0; achievements != null && i < achievements.length(); i++) {
                    JSONObject achievement = achievements.optJSONObject(i);
                    String achievementId = achievement.optString("_id");
                    if (!hasRow("player_progress", "achievement_id = ?", achievementId)) {
                        ContentValues progress = new ContentValues();
                        progress.put("achievement_id", achievementId);
                        progress.put("completed", 0);
                        // Total defaults to 1 when the JSON has none, matching the achievements
                        // column default.
                        progress.put("total", achievement.optInt("total", 1));
                        resolver.insert(GameContentProvider.getUri("player_progress"), progress);
                    }
                }
                if (!hasRow("player", "_id = ?", PLAYER_ID)) {
                    ContentValues player = new ContentValues();
                    player.put("_id", PLAYER_ID);
                    player.put("score", 0);
                    resolver.insert(GameContentProvider.getUri("player"), player);
                }
            }
        });
    }

    /**
     * Every value is stored in its string form, whatever its JSON type.
     */
    private static ContentValues toContentValues(JSONObject row) {
        ContentValues values = new ContentValues();
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, row.optString(key));
        }
        return values;
    }

    /**
     * True when the query matches at least one row; a null cursor counts as no row.
     */
    private static boolean hasRow(String table, String selection, String arg) {
        Cursor cursor = getContentResolver().query(GameContentProvider.getUri(table), null, selection, new String[]{arg}, null);
        try {
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Records the action and advances each achievement whose rule action names it; returns those it
     * completed, whose points go to the player. Synchronized: two at once could both award one.
     */
    public static synchronized List<Achievement> recordPlayerAction(PlayerAction.TriggerName triggerName) {
        ContentResolver resolver = getContentResolver();
        ContentValues action = new ContentValues();
        action.put("trigger_name", triggerName.name());
        action.put("created_at", System.currentTimeMillis());
        resolver.insert(GameContentProvider.getUri("player_actions"), action);

        List<Achievement> unlocked = new ArrayList<>();
        // One row per rule linking this trigger to an achievement; an achievement with two such
        // rules advances twice for one action.
        Cursor rules = resolver.query(GameContentProvider.getUri("rule_actions"), new String[]{"achievement_id"}, "trigger_name = ?", new String[]{triggerName.name()}, null);
        try {
            while (rules != null && rules.moveToNext()) {
                String achievementId = rules.getString(0);
                // The increment stops at total, so an achievement is completed once only.
                int advanced = resolver.update(GameContentProvider.getUpdateUri("player_progress"), null, "achievement_id = ?", new String[]{achievementId});
                // Example: with total 3 and completed 2, the update makes completed 3 and returns
                // 1, the check finds completed >= total, and the achievement is awarded; once at
                // total, advanced is 0, so it is not awarded again.
                if (advanced > 0 && hasRow("player_progress", "achievement_id = ? AND completed >= total", achievementId)) {
                    Achievement achievement = award(achievementId);
                    // Null when the achievement row no longer exists, so nothing is reported for
                    // it.
                    if (achievement != null) {
                        unlocked.add(achievement);
                    }
                }
            }
        } finally {
            if (rules != null) {
                rules.close();
            }
        }
        return unlocked;
    }

    /**
     * Loads the achievement by id and adds its points to the player's score through the provider's
     * update URI with a pointsToAdd value; when no row matches it returns null and adds no points.
     */
    private static Achievement award(String achievementId) {
        Cursor cursor = getContentResolver().query(GameContentProvider.getUri("achievements"), null, "_id = ?", new String[]{achievementId}, null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Achievement achievement = new Achievement(cursor);
            ContentValues points = new ContentValues();
            points.put("pointsToAdd", achievement.getPoints());
            getContentResolver().update(GameContentProvider.getUpdateUri("player"), points, "_id = ?", new String[]{PLAYER_ID});
            return achievement;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
