package app.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The app's SQLite database; the tables are created by the features that own them. */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "app.db", null, 1) {

    /**
     * Version 1 creates no tables here.
     */
    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Opens or creates app.db on the first call. It may block, so keep it off the main thread.
     */
    fun database(): SQLiteDatabase = writableDatabase
}
