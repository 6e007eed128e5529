/**
 * Stand-in for ActiveAndroid's entry point (the ORM library isn't available here): initialize opens
 * or creates the app's SQLite database; each Model table is created on its first use.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static final String DATABASE_NAME = "Application.db";

    private static SQLiteDatabase database;
    private static final Set<String> createdTables = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        database = helper.getWritableDatabase();
        createdTables.clear();
    }

    /** The database, with the table of the given info created if this is its first use. */
    static synchronized SQLiteDatabase getDatabase(TableInfo table) {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        if (createdTables.add(table.getTableName())) {
            database.execSQL(table.getCreateSql());
        }
        return database;
    }
}
