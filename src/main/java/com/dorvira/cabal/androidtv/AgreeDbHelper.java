/*
 * Keeps a terms-consent value in the single row with id 1 of its table: creating the database
 * inserts that row with 0, reads return its value, and writes update it in place.
 */
package com.dorvira.cabal.androidtv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the terms consent flag in one row of agree.db: 0 until the terms have been agreed.
 */
public class AgreeDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "agree";

    public AgreeDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, terms INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("INSERT INTO " + TABLE + " (id, terms) VALUES (1, 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it, so a stored consent goes back to 0.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public int getAgreeTerms() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT terms FROM " + TABLE + " WHERE id = ?", new String[]{"1"})) {
            // A missing row reads as 0, the same as not agreed.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public void setAgreeTerms(int agree) {
        ContentValues values = new ContentValues();
        values.put("terms", agree);
        // This only updates, so if row 1 is missing, nothing is written.
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{"1"});
    }
}
