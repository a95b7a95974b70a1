/*
 * Stores, and reads back, one millisecond timestamp per name in each of two tables, _UPDATE and
 * _REWARDED. Each public method opens the database through the New_DB_OPEN_CLOSE helper and puts
 * the handle in the shared db field. It then runs its query and closes the helper before
 * returning, so db is only usable inside a single call. Reads return 0 when no row matches the
 * name. Writes update the matching row or insert a new one.
 */
package com.dravora.dravora.Database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

class UPDATE_DB(private val context: Context) {

    private val ndoc = New_DB_OPEN_CLOSE(context)
    /**
     * Set only by open or r_open; reading it before either has run throws, because it is lateinit.
     */
    private lateinit var db: SQLiteDatabase

    /**
     * Returns the stored _SIZE for the name, or 0 when nothing matches; the "1" limit keeps the
     * cursor count at 0 or 1.
     */
    fun ASK(_NAME: String): Long {

        r_open()
        val projection = arrayOf(Constants._SIZE)
        val cursor = db.query(
                Constants._UPDATE,
                projection,
                Constants._NAME + " LIKE ?",
                arrayOf(_NAME),
                null,
                null,
                null,
                "1")
        val satir = cursor.count
        var sayi: Long = 0
        cursor.moveToFirst()
        // Guards getLong: on an empty cursor moveToFirst finds no row, and reading a column would
        // throw.
        if (satir == 1) {
            sayi = cursor.getLong(0)
        }

        cursor.close()
        close()
        return sayi
    }

    /**
     * Same lookup as ASK, run against the _REWARDED table instead.
     */
    fun ASK_REWARDED(_NAME: String): Long {

        r_open()
        val projection = arrayOf(Constants._SIZE)
        val cursor = db.query(
                Constants._REWARDED,
                projection,
                Constants._NAME + " LIKE ?",
                arrayOf(_NAME),
                null,
                null,
                null,
                "1")
        val satir = cursor.count
        var sayi: Long = 0
        cursor.moveToFirst()
        if (satir == 1) {
            sayi = cursor.getLong(0)
        }


        close()
        return sayi
    }

    /**
     * Stamps the current time on name in _UPDATE; for example, a first call inserts (name, t1) and
     * a later call overwrites that row with t2.
     */
    fun ADD(name: String) {

        val values = ContentValues()
        values.put(Constants._SIZE, System.currentTimeMillis())

        open()
        val projection = arrayOf(Constants._SIZE)
        val cursor = db.query(
                Constants._UPDATE,
                projection,
                Constants._NAME + " LIKE ?",
                arrayOf(name),
                null,
                null,
                null,
                "1")
        val satir = cursor.count

        if (satir == 1) {
            db.update(
                    Constants._UPDATE,
                    values,
                    Constants._NAME + " LIKE ?",
                    arrayOf(name))
        } else {
            // The name column is added only on the insert path; on the update path the row keeps
            // its existing name.
            values.put(Constants._NAME, name)
            db.insert(
                    Constants._UPDATE,
                    null,
                    values)
        }
        cursor.close()
        close()
    }

    /**
     * Same upsert as ADD, applied to _REWARDED.
     */
    fun ADD_REWARDED(name: String) {

        val values = ContentValues()
        values.put(Constants._SIZE, System.currentTimeMillis())

        open()
        val projection = arrayOf(Constants._SIZE)
        val cursor = db.query(
                Constants._REWARDED,
                projection,
                Constants._NAME + " LIKE ?",
                arrayOf(name),
                null,
                null,
                null,
                "1")
        val satir = cursor.count

        if (satir == 1) {
            db.update(
                    Constants._REWARDED,
                    values,
                    Constants._NAME + " LIKE ?",
                    arrayOf(name))
        } else {
            values.put(Constants._NAME, name)
            db.insert(
                    Constants._REWARDED,
                    null,
                    values)
        }
        close()
    }


    /**
     * Writable handle for the ADD methods; r_open gives the read handle used by the ASK methods.
     */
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
