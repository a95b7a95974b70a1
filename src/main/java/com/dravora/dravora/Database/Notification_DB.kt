package com.dravora.dravora.Database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

/**
 * Stores notification ids in the NOTI table, inserts each id only when ASK_RECORD finds no row for
 * it, and reports the highest stored id. Each method opens its own connection and closes it before
 * returning.
 */
class Notification_DB(private val context: Context) {
    private val ndoc: New_DB_OPEN_CLOSE = New_DB_OPEN_CLOSE(context)
    private lateinit var db: SQLiteDatabase



    /**
     * Opening a writable connection once at construction makes SQLiteOpenHelper create or upgrade
     * the database before any query runs.
     */
    init {


        this.open()
        this.close()

    }

    /**
     * Returns the stored id of the matching row, or 0 when there is none, so an id of 0 reads the
     * same as absent. The quoted value still matches because the column's integer affinity
     * converts '5' to 5 before comparing.
     */
    fun ASK_RECORD(_ID: Int): Int {
        this.r_open()
        var count: Int
        var sonuc: Int = 0
        val str = arrayOf(Constants._ID)
        val cursor = db.query(
            Constants.NOTI,
            str,
            Constants._ID + " = '" + _ID + "'",
            null,
            null,
            null,
            null,
            "1"
        )
        count = cursor.count
        cursor.moveToFirst()


        if (count > 0) {
            sonuc = cursor.getInt(0)
        }
        cursor.close()
        this.close()

        return sonuc

    }


    fun ASK_ID(): Int? {
        this.r_open()
        var _ID: Int
        var sonuc: Int = 0
        val str = arrayOf(Constants._ID)
        // Sorting by _ID descending with a limit of 1 yields the largest id. For example, rows 3
        // and 7 give 7, and an empty table gives 0.
        val cursor = db.query(
            Constants.NOTI,
            str,
            null,
            null,
            null,
            null,
            Constants._ID + " DESC",
            "1"
        )
        _ID = cursor.count
        cursor.moveToFirst()


        if (_ID == 1) {
            sonuc = cursor.getInt(cursor.getColumnIndex(Constants._ID))
        }
        cursor.close()
        this.close()

        if (_ID == 1) {
            return sonuc
        }

        return 0

    }

    /**
     * Returns true when the id was not found and an insert was made, and false when the id is
     * already stored.
     */
    fun Add_Record(_ID: Int): Boolean {

        // Veritabanına ekle
        if (ASK_RECORD(_ID) == 0) {
            Add_Record_Private(_ID)
            return true

        }
        return false

    }

    private fun Add_Record_Private(_ID: Int) {
        this.open()
        val value = ContentValues()

        value.put(Constants._ID, _ID)
        db.insert(Constants.NOTI, null, value)

        this.close()


    }


    ////////////////////////////////////////////// Yardımcılar ////////////////////////////////////////////////////////////////
    private fun open() {
        this.db = this.ndoc.WRITE_OPEN()
    }

    private fun r_open() {
        this.db = this.ndoc.READ_OPEN()
    }

    private fun close() {
        this.ndoc.CLOSE()

    }

}
