/*
 * Keeps per-id reading state in the book table: a saved page number in _BOOK_P and a status in
 * _DURUM. Each method opens a connection through New_DB_OPEN_CLOSE, runs one query, insert or
 * update, and then closes it. ASK_DURUM inserts a bare row for an unknown id. This matters because
 * UPDATE_SUCCES and UPDATE_PAGE_NUMER only update, and an update changes nothing when no row
 * matches.
 */
package com.dravora.dravora.Database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

class Book_DB(private val context: Context) {
    private var G_DB: General_DB? = null
    private lateinit var db: SQLiteDatabase
    private val ndoc: New_DB_OPEN_CLOSE

    fun ASK_PAGE_NUMBER(_ID: Int): Int? {
        r_open()
        val ss = arrayOf(
            Constants._BOOK_P
        )
        val cr = db.query(
            Constants.BOOK,
            ss,
            Constants._ID + " = " + _ID,
            null,
            null,
            null,
            null,
            "1"
        )
        val sayi = cr.count
        var p_ad = 0
        cr.moveToFirst()
        // When no row matches, 0 is returned, so this method never returns null despite its
        // nullable type.
        if (sayi == 1) {
            p_ad = cr.getInt(cr.getColumnIndex(Constants._BOOK_P))
        }
        cr.close()
        close()
        return p_ad
    }

    fun ASK_DURUM(_ID: Int): Int? {
        r_open()
        val ss = arrayOf(
            Constants._DURUM
        )
        val cr = db.query(
            Constants.BOOK,
            ss,
            Constants._ID + " = " + _ID,
            null,
            null,
            null,
            null,
            "1"
        )
        val sayi = cr.count
        var p_ad = 0
        cr.moveToFirst()
        if (sayi == 1) {
            p_ad = cr.getInt(cr.getColumnIndex(Constants._DURUM))
        } else {
            val `val` = ContentValues()
            `val`.put(Constants._ID, _ID)
            db.insert(Constants.BOOK, null, `val`)
        }
        cr.close()
        close()
        return p_ad
    }

    fun UPDATE_SUCCES(_ID: Int, _DURUM: Int) {
        open()
        val `val` = ContentValues()
        `val`.put(Constants._DURUM, _DURUM)
        db.update(Constants.BOOK, `val`, Constants._ID + " = " + _ID, null)
        close()
    }

    fun UPDATE_PAGE_NUMER(_ID: Int, i: Int) {
        open()
        val `val` = ContentValues()
        `val`.put(Constants._BOOK_P, i)
        // Saving a page also sets _DURUM to 1, so after this call ASK_DURUM returns 1 for that id.
        `val`.put(Constants._DURUM, 1)
        db.update(Constants.BOOK, `val`, Constants._ID + " = " + _ID, null)
        close()
    }

    init {
        // ndoc has no initializer of its own, so it gets its value here, before any method can
        // call open or r_open.
        ndoc = New_DB_OPEN_CLOSE(context)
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
