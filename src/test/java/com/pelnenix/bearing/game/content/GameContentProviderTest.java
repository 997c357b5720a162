package com.pelnenix.bearing.game.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    private int intAt(String table, String column, String id) {
        try (Cursor cursor = resolver.query(GameContentProvider.getUri(table), new String[]{column}, "_id = ?", new String[]{id}, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    @Test
    public void storesAndServesTheGameTables() {
        Uri achievements = GameContentProvider.getUri("achievements");
        assertEquals(2, resolver.bulkInsert(achievements, new ContentValues[]{values("_id", "1", "points", "50"), values("_id", "2")}));
        assertEquals(Uri.withAppendedPath(achievements, "3"), resolver.insert(achievements, values("_id", "3")));
        assertEquals(1, resolver.update(achievements, values("points", "70"), "_id = ?", new String[]{"2"}));
        assertEquals(70, intAt("achievements", "points", "2"));
        assertEquals(1, resolver.delete(achievements, "_id = ?", new String[]{"3"}));
        assertEquals(-1, intAt("achievements", "points", "3"));
    }

    @Test
    public void incrementsProgressUpToTheTotalAndAddsPoints() {
        resolver.insert(GameContentProvider.getUri("player_progress"), values("_id", "1", "achievement_id", "1", "completed", "0", "total", "2"));
        resolver.insert(GameContentProvider.getUri("player_progress"), values("_id", "2", "achievement_id", "2", "completed", "0", "total", "1"));
        Uri increment = GameContentProvider.getUpdateUri("player_progress");
        assertEquals(1, resolver.update(increment, null, "achievement_id = ? OR achievement_id = ?", new String[]{"1", "9"}));
        assertEquals(1, resolver.update(increment, null, "achievement_id = ?", new String[]{"1"}));
        assertEquals(0, resolver.update(increment, null, "achievement_id = ?", new String[]{"1"}));
        assertEquals(2, intAt("player_progress", "completed", "1"));
        assertEquals(0, intAt("player_progress", "completed", "2"));

        resolver.insert(GameContentProvider.getUri("player"), values("_id", "1", "score", "10"));
        assertEquals(1, resolver.update(GameContentProvider.getUpdateUri("player"), values("pointsToAdd", "40"), "_id = ?", new String[]{"1"}));
        assertEquals(50, intAt("player", "score", "1"));
    }

    @Test
    public void typesOnlyTheUpdateUrisAndRefusesUnknownOnes() {
        assertEquals("playerProgressUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player_progress")));
        assertEquals("playerUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player")));
        assertNull(resolver.getType(GameContentProvider.getUri("player")));
        try {
            resolver.delete(GameContentProvider.getUri("sessions"), null, null);
            fail("an unknown table was served");
        } catch (IllegalArgumentException expected) {
        }
    }
}
