/*
 * Owns the app's single SQLite helper and database handle in static fields. init must be called
 * once with a Context before getDatabase, which opens the writable database on first use and runs
 * onCreate itself to make sure all three tables exist. UserDatabaseService reaches the database
 * through getDatabase.
 */
package com.prilalio.android.persistant;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseWorker extends SQLiteOpenHelper {
    static DatabaseWorker instance = null;
    static SQLiteDatabase database = null;

    /**
     * Repeated calls keep the first instance and ignore later contexts.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DatabaseWorker(context);
        }
    }

    /**
     * getDatabase uses instance without a null check, so init must already have run.
     */
    public static SQLiteDatabase getDatabase() {
        if (database == null) {
            database = instance.getWritableDatabase();
            // onCreate is called by hand on every first open; the CREATE TABLE IF NOT EXISTS
            // statements make this a no-op when the tables are already there.
            instance.onCreate(database);
        }
        return database;
    }

    DatabaseWorker(Context context) {
        // Database file name and schema version 3; onUpgrade is empty, so version changes alter no
        // tables.
        super(context, "prilalio_work.db", null, 3);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createFollowingsTable(db);
        createUserTable(db);
        createSavedMapsTable(db);
    }

    private void createFollowingsTable(SQLiteDatabase db) {
        // A row whose entity_uid is already present replaces the old row instead of failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS following_entities ( _id INTEGER primary key autoincrement"
                + ", entity_id INTEGER NOT NULL, entity_uid TEXT NOT NULL, user_id INTEGER NOT NULL"
                + ", type TEXT NOT NULL, entity BLOB NOT NULL"
                + ", " + "UNIQUE(entity_uid) ON CONFLICT REPLACE)");
    }

    private void createUserTable(SQLiteDatabase db) {
        // The uniqueness is on the auth_token and user_id pair, so re-adding the same user with
        // the same token replaces that row.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_table ( _id INTEGER primary key autoincrement"
                + ", user_id INTEGER NOT NULL, auth_token TEXT NOT NULL, user BLOB NOT NULL"
                + ", " + "UNIQUE(auth_token, user_id) ON CONFLICT REPLACE)");
    }

    private void createSavedMapsTable(SQLiteDatabase db) {
        // Stores a named map area as its north-east and south-west corners plus filter text, with
        // no uniqueness rule.
        db.execSQL("CREATE TABLE IF NOT EXISTS maps_table ( _id INTEGER primary key autoincrement"
                + ", name TEXT NOT NULL, ne_latitude REAL NOT NULL, ne_longitude REAL NOT NULL"
                + ", sw_latitude REAL NOT NULL, sw_longitude REAL NOT NULL, filter TEXT NOT NULL )");
    }

    public static UserDatabaseService getUserDatabaseService() {
        return UserDatabaseService.getInstance();
    }

}
