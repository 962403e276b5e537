// Stand-in for the ActiveAndroid library (not the library itself): a small SQLite store for
// classes that extend Model, built on android.database.sqlite.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteOpenHelper sHelper;
    private static final Set<Class<?>> sCreatedTables = new HashSet<Class<?>>();

    private ActiveAndroid() {
    }

    /** Opens (creating if needed) the app's database; replaces any handle opened before. */
    public static synchronized void initialize(Context context) {
        if (sHelper != null) {
            sHelper.close();
        }
        sCreatedTables.clear();
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sHelper = new SQLiteOpenHelper(app, app.getPackageName() + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created on first use of each model class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        sHelper.getWritableDatabase();
    }

    /** The open database, with the table of the given model class created if missing. */
    static synchronized SQLiteDatabase database(Class<? extends Model> type) {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (sCreatedTables.add(type)) {
            db.execSQL(ModelInfo.createTableSql(type));
        }
        return db;
    }
}
