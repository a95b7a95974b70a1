package com.dravora.dravora.Database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.dravora.dravora.Model.ABC_News_Model

/**
 * Keeps the news table in step with fetched ABC_News_Model items and tracks a per-link _AMAZING
 * flag. Each operation opens its own connection through New_DB_OPEN_CLOSE and closes it before
 * returning, so the calls need no fixed order. Inserts go through a General_DB existence check
 * because the table itself allows repeated links.
 */
class News_DB( private val context: Context) {
    private val ndoc: New_DB_OPEN_CLOSE = New_DB_OPEN_CLOSE(context)
    private lateinit var db: SQLiteDatabase
    private lateinit var General_DB: General_DB

    // Veritabanına haber ekleme işlemi
    private fun Add_Record(_LINK: String) {
        // Only the link is written, so _AMAZING takes its column default of 0.
        open()
        val value = ContentValues()

        value.put(Constants._LINK, _LINK)
        db.insert(Constants.NEWS, null, value)
        close()
    }


    fun ADD_ALL_RECORDS(list: List<ABC_News_Model>) {
        // A new General_DB is built on each call. Every item is checked and inserted separately,
        // and each new item costs its own open and close.
        G_DB_I()

        val size = list.size
        for (i in 0 until size) {
            if (!General_DB.ASK_RECORD(list[i]._LINK, Constants.NEWS)) {
                Add_Record(list[i]._LINK)
            }
        }
    }


    fun SINGLE_ADD_RECORDS(_LINK: String) {
        G_DB_I()

        if (!General_DB.ASK_RECORD(_LINK, Constants.NEWS)) {
            Add_Record(_LINK)
        }
    }

    fun UPDATE_AMAZING(_LINK: String, yenikayit: Int) {
        open()


        val value = ContentValues()
        value.put(Constants._AMAZING, yenikayit)

        // Every row with this link is updated, since link is not unique. A link with no row
        // changes nothing.
        db.update(
            Constants.NEWS,
            value,
            Constants._LINK + " = ?",
            arrayOf(_LINK)
        )

        close()
    }

    /**
     * Returns true only when a row for the link exists and its _AMAZING is 0. A stored 0 gives
     * true, a stored 1 gives false, and a missing link also gives false. It never returns null.
     */
    fun ASK_AMAZING(_LINK: String): Boolean? {
        r_open()


        var sonuc: Boolean = true
        var amazing=0
        var ID: Int


        val str = arrayOf(Constants._AMAZING)
        val cursor = db.query(
            Constants.NEWS,
            str,
            Constants._LINK + " = ?",
            arrayOf(_LINK),
            null,
            null,
            null,
            "1"
        )


        ID = cursor.count
        cursor.moveToFirst()


        // The read is guarded by the count, so an empty result is never read from.
        if (ID > 0) {
            amazing = cursor.getInt(cursor.getColumnIndex(Constants._AMAZING))
        }
        cursor.close()
        close()


        if (ID > 0) {
            if (amazing == 0)
                sonuc = true
            else
                sonuc = false

        } else
            sonuc = false

        return sonuc
    }




    ////////////////////////////////////////////// Yardımcılar ////////////////////////////////////////////////////////////////
    private fun G_DB_I() {
        General_DB = General_DB(context)
    }

    private fun open() {
        db = ndoc.WRITE_OPEN()
    }

    private fun r_open() {
        db = ndoc.READ_OPEN()
    }

    private fun close() {
        ndoc.CLOSE()

    }

}
