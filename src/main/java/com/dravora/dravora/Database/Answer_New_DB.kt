/*
 * Defines the SQLite schema for stored answers: one table whose rows are keyed by the test-id
 * column together with _SIZE, each holding a SIKLAR value and a KEY_KIND value.
 */
package com.dravora.dravora.Database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class Answer_New_DB(private val context: Context) : SQLiteOpenHelper(context, Constants.KEY_ANSWER_DATABASE_NAME, null, Constants.KEY_ANSWER_DATABASE_VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        // The UNIQUE constraint allows at most one row per test-id and _SIZE pair, and
        // Answers_DB.Add_Record works with it by updating an existing row rather than inserting a
        // second one.
        db.execSQL(
            "CREATE TABLE " + Constants.ANSWERS
                    + " ("
                    + Constants.TEST + "_" + Constants._ID + " INTEGER(5),"
                    + Constants._SIZE + " INTEGER(2),"
                    + Constants.SIKLAR + " INTEGER(1),"
                    + Constants.KEY_KIND + " INTEGER(1)," +
                    "CONSTRAINT Question_Unique UNIQUE (" + Constants.TEST + "_" + Constants._ID + "," + Constants._SIZE + "));"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // An upgrade throws away every stored answer, because the table is dropped and then
        // recreated empty by onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + Constants.ANSWERS)
        onCreate(db)
    }
}
