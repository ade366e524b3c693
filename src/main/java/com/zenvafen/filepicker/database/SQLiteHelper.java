/*
 * Opens a local SQLite database at schema version 1 and, when the database is first created,
 * builds a single table with an autoincrement id, a unique url column and further text and integer
 * columns.
 */
package com.zenvafen.filepicker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
    public SQLiteHelper(Context context) {
        super(context, "XMPlayer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS stops the statement from failing when the table is already present, and
        // UNIQUE on _url rejects a second row with the same url.
        String createSQL = " CREATE TABLE IF NOT EXISTS VIDEO_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, _url VARCHAR UNIQUE, _display_name VARCHAR, isprivate INTEGER, _last_playback_time INTEGER, watchtimestamp INTEGER, duration INTEGER, audiotrackid INTEGER, subtitlepath VARCHAR, subtitleoffset INTEGER, subtitleenabled INTEGER, subtitletrackid INTEGER, subtitletextsize INTEGER, subtitleposition INTEGER)";
        db.execSQL(createSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
