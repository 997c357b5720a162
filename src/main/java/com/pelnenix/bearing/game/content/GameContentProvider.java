/*
 * Exposes the game's SQLite tables through a content provider. Each incoming URI is matched
 * against the static UriMatcher and mapped by getTableName to one of seven tables, and an unknown
 * URI throws IllegalArgumentException. Queries, inserts, deletes and plain updates go straight to
 * the database helper created in onCreate. The two game/update/ URIs switch update into counter
 * increments, run as raw SQL inside a transaction, and read the affected row count back through
 * SQLite's changes(). Writes notify observers of the calling URI, and query cursors register that
 * URI so they receive those notifications.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ConcurrentModificationException;

public class GameContentProvider extends ContentProvider {
    private static final String TAG = GameContentProvider.class.getSimpleName();
    private static final String CONTENT_PROVIDER_AUTHORITY = "com.pelnenix.appOvxkdHuKL4.game.provider";
    private static final UriMatcher uriMatcher;
    /**
     * Shared by every operation; it is assigned in onCreate, which the platform calls before the
     * other provider methods.
     */
    private static GameDatabaseHelper database;
    /**
     * Each table uses the same last digit across its codes: base codes run 100-106, item codes
     * 200-206, and the update codes 304 and 305 follow the same pattern for player progress and
     * player.
     */
    private static final int BASE_URI_ACHIEVEMENT_CODE = 100;
    private static final int ITEM_URI_ACHIEVEMENT_CODE = 200;
    private static final int BASE_URI_CATEGORY_CODE = 101;
    private static final int ITEM_URI_CATEGORY_CODE = 201;
    private static final int BASE_URI_ACHIEVEMENT_INFO_CODE = 102;
    private static final int ITEM_URI_ACHIEVEMENT_INFO_CODE = 202;
    private static final int BASE_URI_RULE_ACTION_CODE = 103;
    private static final int ITEM_URI_RULE_ACTION_CODE = 203;
    private static final int BASE_URI_PLAYER_PROGRESS_CODE = 104;
    private static final int ITEM_URI_PLAYER_PROGRESS_CODE = 204;
    private static final int BASE_URI_PLAYER_CODE = 105;
    private static final int ITEM_URI_PLAYER_CODE = 205;
    private static final int BASE_URI_PLAYER_ACTION_CODE = 106;
    private static final int ITEM_URI_PLAYER_ACTION_CODE = 206;
    private static final int UPDATE_URI_PLAYER_PROGRESS_CODE = 304;
    private static final int UPDATE_URI_PLAYER_CODE = 305;

    static {
        // With NO_MATCH, match() returns -1 for unregistered URIs; getTableName turns that into an
        // exception and getType into null.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getBasePath("achievements"), BASE_URI_ACHIEVEMENT_CODE);
        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getItemBasePath("achievements"), ITEM_URI_ACHIEVEMENT_CODE);

        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getBasePath("categories"), BASE_URI_CATEGORY_CODE);
        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getItemBasePath("categories"), ITEM_URI_CATEGORY_CODE);

        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getBasePath("game_info"), BASE_URI_ACHIEVEMENT_INFO_CODE);
        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getItemBasePath("game_info"), ITEM_URI_ACHIEVEMENT_INFO_CODE);

        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getBasePath("rule_actions"), BASE_URI_RULE_ACTION_CODE);
        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getItemBasePath("rule_actions"), ITEM_URI_RULE_ACTION_CODE);

        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getBasePath("player_progress"), BASE_URI_PLAYER_PROGRESS_CODE);
        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getItemBasePath("player_progress"), ITEM_URI_PLAYER_PROGRESS_CODE);
        // Update paths live under game/update/, so game/update/player_progress/ can never be
        // confused with the item pattern game/player_progress/#.
        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getUpdateBasePath("player_progress"), UPDATE_URI_PLAYER_PROGRESS_CODE);

        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getBasePath("player"), BASE_URI_PLAYER_CODE);
        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getItemBasePath("player"), ITEM_URI_PLAYER_CODE);
        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getUpdateBasePath("player"), UPDATE_URI_PLAYER_CODE);

        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getBasePath("player_actions"), BASE_URI_PLAYER_ACTION_CODE);
        uriMatcher.addURI(CONTENT_PROVIDER_AUTHORITY, getItemBasePath("player_actions"), ITEM_URI_PLAYER_ACTION_CODE);
    }

    private static String getBasePath(String path) {
        return "game/" + path + "/";
    }

    private static String getItemBasePath(String path) {
        // '#' matches exactly one numeric segment, so game/achievements/# matches an id such as 12
        // but not a word such as abc.
        return getBasePath(path) + "#";
    }

    private static String getUpdateBasePath(String path) {
        return "game/update/" + path + "/";
    }

    public static Uri getUri(String path) {
        return Uri.parse("content://" + CONTENT_PROVIDER_AUTHORITY + "/" + getBasePath(path));
    }

    public static Uri getUpdateUri(String path) {
        return Uri.parse("content://" + CONTENT_PROVIDER_AUTHORITY + "/" + getUpdateBasePath(path));
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here; each operation obtains the database from it through
        // getWritableDatabase.
        database = new GameDatabaseHelper(getContext());

        return false;
    }

    @Nullable @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // The table is resolved first, so an unknown URI throws before the database is touched.
        String tableName = getTableName(uri);
        SQLiteDatabase db = database.getWritableDatabase();
        // groupBy and having are passed as null: the URI chooses the table and the caller's
        // selection filters its rows.
        Cursor cursor= SQLiteInstrumentation.query(db, tableName, projection, selection, selectionArgs, null, null, sortOrder);

        if(cursor == null)
            return null;

        ContentResolver contentResolver = getContentResolver();
        // Without a context there is no resolver; the cursor is still returned, but without change
        // notifications.
        if(contentResolver != null)
            cursor.setNotificationUri(contentResolver, uri);

        return cursor;
    }

    @Nullable @Override
    public String getType(@NonNull Uri uri) {
        // Only the two update URIs get a type. update compares against these strings to pick its
        // increment query, and every other URI, base and item ones included, returns null.
        int uriType = uriMatcher.match(uri);

        switch (uriType) {
            case UPDATE_URI_PLAYER_PROGRESS_CODE:
                return "playerProgressUpdateType";
            case UPDATE_URI_PLAYER_CODE:
                return "playerUpdateType";
            default:
                return null;
        }
    }

    @Nullable @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        String tableName = getTableName(uri);
        SQLiteDatabase db = database.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure instead of throwing. In that case the result
        // stays Uri.EMPTY and no notification is sent.
        long id = SQLiteInstrumentation.insert(db, tableName, null, values);
        Uri returnUri = Uri.EMPTY;
        if(id >= 0) {
            // The result comes from the table name, not the incoming URI: it is that table's base
            // URI with the new row id appended as the last path segment.
            returnUri = ContentUris.withAppendedId(getUri(tableName), id);
            notifyChange(uri);
        }

        return returnUri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabase db = database.getWritableDatabase();
        // Stays 0 if the delete throws SQLiteException, so a failed delete returns 0 and notifies
        // no one.
        int rows = 0;
        try {
            rows = SQLiteInstrumentation.delete(db, tableName, selection, selectionArgs);
        } catch (SQLiteException e) {
            CCLogger.error(TAG, e.getMessage());
        }

        if(rows > 0) {
            notifyChange(uri);
        }

        return rows;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabase db = database.getWritableDatabase();

        int rows;
        String updateType = getType(uri);
        if("playerProgressUpdateType".equals(updateType)) {
            // The selection is wrapped in parentheses so an OR inside it cannot bypass the
            // completed < total bound. For example, completed 4 of total 5 becomes 5, while a row
            // already at 5 of 5 is left alone and not counted.
            String query = "UPDATE " + tableName + " SET completed = completed + 1 WHERE (" + selection + ") AND completed < total";
            // execSQL returns no count, so changes() is read afterwards in the same transaction,
            // which keeps other threads' writes from coming between.
            db.beginTransaction();
            try {
                // No leading value here: the only placeholders are in the caller's selection, so
                // selectionArgs bind in order.
                SQLiteInstrumentation.execSQL(db, query, getBindArgs(null, false, selectionArgs));
                rows = getUpdated(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else if("playerUpdateType".equals(updateType)) {
            // Stays 0 when values is null: the query is skipped and no notification goes out.
            rows = 0;
            if(values != null) {
                Integer pointsToAdd = values.getAsInteger("pointsToAdd");
                // The first placeholder is the score delta, so the points must come before the
                // selection arguments in the bind array.
                String query = "UPDATE " + tableName + " SET " + "score = score + ? WHERE (" + selection + ")";
                db.beginTransaction();
                try {
                    // For example, pointsToAdd 10 with selectionArgs ["3"] binds as [10, "3"],
                    // raising score by 10 on matching rows.
                    SQLiteInstrumentation.execSQL(db, query, getBindArgs(pointsToAdd, true, selectionArgs));
                    rows = getUpdated(db);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } else {
            // Every URI other than the two update URIs gets an ordinary column update with values
            // exactly as given.
            rows = SQLiteInstrumentation.update(db, tableName, values, selection, selectionArgs);
        }

        if(rows > 0) {
            notifyChange(uri);
        }

        return rows;
    }

    /**
     * Builds the execSQL bind array, putting an optional first element ahead of the selection
     * arguments. The flag, not whether the value is null, decides if slot 0 exists, so a null
     * leading value still takes a slot. With the flag false and null selectionArgs, the array is
     * empty.
     */
    private static Object[] getBindArgs(@Nullable Object leadingArg, boolean hasLeadingArg, @Nullable String[] selectionArgs) {
        int offset = hasLeadingArg ? 1 : 0;
        int argCount = selectionArgs == null ? 0 : selectionArgs.length;
        Object[] bindArgs = new Object[offset + argCount];
        if(hasLeadingArg) {
            bindArgs[0] = leadingArg;
        }
        for(int i = 0; i < argCount; i++) {
            bindArgs[offset + i] = selectionArgs[i];
        }
        return bindArgs;
    }

    /**
     * Reads SQLite's changes(), the number of rows altered by the latest INSERT, UPDATE or DELETE
     * on this connection. It must therefore run right after that statement and on the same
     * database. Returns 0 if the cursor has no row.
     */
    private int getUpdated(SQLiteDatabase db) {
        Cursor cursor = null;
        int rows = 0;

        try {
            cursor = SQLiteInstrumentation.rawQuery(db, "select changes()", null);

            if(cursor != null && cursor.moveToFirst()) {
                rows = (int) cursor.getLong(0);
            }
        } finally {
            if(cursor != null) {
                // Closed in finally, so the cursor is released even if reading it throws.
                cursor.close();
            }
        }

        return rows;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        String tableName = getTableName(uri);
        long id = 1;
        int rowsInTransaction = 0;
        int totalRowsInserted = 0;

        SQLiteDatabase db = database.getWritableDatabase();
        // All rows go in one transaction and commit together. insertOrThrow throws on a failed
        // row, which skips setTransactionSuccessful, and endTransaction in finally then rolls back
        // the whole batch.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                id = SQLiteInstrumentation.insertOrThrow(db, tableName, null, value);
                if(id < 0) {
                    break;
                }
                rowsInTransaction++;
            }
            if(rowsInTransaction >= 0) {
                totalRowsInserted = rowsInTransaction;
                db.setTransactionSuccessful();

                // Observers are notified once per batch, not once per row.
                notifyChange(uri);
            }
        } finally {
            db.endTransaction();
        }

        return totalRowsInserted;
    }

    /**
     * Maps a table's base, item and update codes to the same table name. Any other match result,
     * including -1, reaches the default case and throws.
     */
    private String getTableName(@NonNull Uri uri) {
        int uriType = uriMatcher.match(uri);

        String name;
        switch (uriType) {
            case BASE_URI_ACHIEVEMENT_CODE:
            case ITEM_URI_ACHIEVEMENT_CODE:
                name = "achievements";
                break;
            case BASE_URI_CATEGORY_CODE:
            case ITEM_URI_CATEGORY_CODE:
                name = "categories";
                break;
            case BASE_URI_ACHIEVEMENT_INFO_CODE:
            case ITEM_URI_ACHIEVEMENT_INFO_CODE:
                name = "game_info";
                break;
            case BASE_URI_RULE_ACTION_CODE:
            case ITEM_URI_RULE_ACTION_CODE:
                name = "rule_actions";
                break;
            case BASE_URI_PLAYER_PROGRESS_CODE:
            case ITEM_URI_PLAYER_PROGRESS_CODE:
            case UPDATE_URI_PLAYER_PROGRESS_CODE:
                name = "player_progress";
                break;
            case BASE_URI_PLAYER_CODE:
            case ITEM_URI_PLAYER_CODE:
            case UPDATE_URI_PLAYER_CODE:
                name = "player";
                break;
            case BASE_URI_PLAYER_ACTION_CODE:
            case ITEM_URI_PLAYER_ACTION_CODE:
                name = "player_actions";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return name;
    }

    private ContentResolver getContentResolver() {
        // Null when the provider has no context; callers check for null before notifying or
        // registering cursors.
        return getContext() == null ? null : getContext().getContentResolver();
    }

    private void notifyChange(@NonNull Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        if(contentResolver != null) {
            try {
                // A ConcurrentModificationException here is caught, so the write that already
                // succeeded still returns its normal result.
                contentResolver.notifyChange(uri, null);
            } catch (ConcurrentModificationException e) {
                // notification is skipped
            }
        }
    }

}
