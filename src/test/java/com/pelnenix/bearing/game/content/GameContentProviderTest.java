package com.pelnenix.bearing.game.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    private int intAt(Uri uri, String column, String selection, String arg) {
        try (Cursor cursor = resolver.query(uri, new String[]{column}, selection, new String[]{arg}, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void storesAndServesTheGameTables() {
        Uri achievements = GameContentProvider.getUri("achievements");
        assertEquals(2, resolver.bulkInsert(achievements, new ContentValues[]{
                values("_id", 1, "title", "Shutterbug", "points", 50),
                values("_id", 2, "title", "Chatterbox", "points", 30)}));
        assertEquals(Uri.withAppendedPath(achievements, "3"), resolver.insert(achievements, values("_id", 3, "title", "Early bird")));
        assertEquals(1, resolver.update(achievements, values("points", 70), "_id = ?", new String[]{"2"}));
        assertEquals(70, intAt(achievements, "points", "_id = ?", "2"));
        assertEquals(1, resolver.delete(achievements, "_id = ?", new String[]{"3"}));
        try (Cursor cursor = resolver.query(achievements, null, null, null, "_id")) {
            assertEquals(2, cursor.getCount());
        }
    }

    @Test
    public void progressIncrementStopsAtTheTotal() {
        Uri progress = GameContentProvider.getUri("player_progress");
        Uri increment = GameContentProvider.getUpdateUri("player_progress");
        resolver.insert(progress, values("achievement_id", 1, "completed", 0, "total", 2));
        resolver.insert(progress, values("achievement_id", 2, "completed", 0, "total", 1));

        assertEquals(1, resolver.update(increment, null, "achievement_id = ? OR achievement_id = ?", new String[]{"1", "9"}));
        assertEquals(1, resolver.update(increment, null, "achievement_id = ?", new String[]{"1"}));
        assertEquals(0, resolver.update(increment, null, "achievement_id = ?", new String[]{"1"}));
        assertEquals(2, intAt(progress, "completed", "achievement_id = ?", "1"));
        assertEquals(0, intAt(progress, "completed", "achievement_id = ?", "2"));
    }

    @Test
    public void pointsIncrementAddsToTheScore() {
        Uri player = GameContentProvider.getUri("player");
        resolver.insert(player, values("_id", 1, "score", 10));

        assertEquals(1, resolver.update(GameContentProvider.getUpdateUri("player"), values("pointsToAdd", 40), "_id = ?", new String[]{"1"}));
        assertEquals(0, resolver.update(GameContentProvider.getUpdateUri("player"), null, "_id = ?", new String[]{"1"}));
        assertEquals(50, intAt(player, "score", "_id = ?", "1"));
    }

    @Test
    public void typesOnlyTheUpdateUrisAndRefusesUnknownOnes() {
        assertEquals("playerProgressUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player_progress")));
        assertEquals("playerUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player")));
        assertNull(resolver.getType(GameContentProvider.getUri("player")));
        try {
            resolver.query(GameContentProvider.getUri("sessions"), null, null, null, null);
            fail("an unknown table was served");
        } catch (IllegalArgumentException expected) {
        }
    }
}
