/*
 * Creates the game's SQLite schema once, when the database file is first made; the version stays
 * 1, so the upgrade step never runs.
 */
package com.pelnenix.bearing.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The game's local store: the game's data from the hub (achievements, categories, game_info,
 * rule_actions) and the player's own (player_progress, player, player_actions).
 */
public class GameDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "game.db";
    private static final int DATABASE_VERSION = 1;

    public GameDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The display_time default of 3000 is in milliseconds, as getDisplayTime reports it;
        // points default to 0 and total to 1.
        db.execSQL("CREATE TABLE achievements (_id INTEGER PRIMARY KEY, category_id INTEGER, title TEXT, tip TEXT, points INTEGER NOT NULL DEFAULT 0, total INTEGER NOT NULL DEFAULT 1, display_time INTEGER NOT NULL DEFAULT 3000)");
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE game_info (_id INTEGER PRIMARY KEY, shortcode TEXT, rules_screen_shortcode TEXT)");
        db.execSQL("CREATE TABLE rule_actions (_id INTEGER PRIMARY KEY, achievement_id INTEGER, trigger_name TEXT)");
        // UNIQUE on achievement_id allows one progress row per achievement, which the import
        // checks before it inserts one.
        db.execSQL("CREATE TABLE player_progress (_id INTEGER PRIMARY KEY, achievement_id INTEGER UNIQUE, completed INTEGER NOT NULL DEFAULT 0, total INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE player (_id INTEGER PRIMARY KEY, score INTEGER NOT NULL DEFAULT 0)");
        // AUTOINCREMENT keeps action ids from being reused after rows are deleted.
        db.execSQL("CREATE TABLE player_actions (_id INTEGER PRIMARY KEY AUTOINCREMENT, trigger_name TEXT NOT NULL, created_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one version exists so far.
    }
}
