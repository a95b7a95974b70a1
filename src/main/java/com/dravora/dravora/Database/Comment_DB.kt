/*
 * Keeps a set of IDs in the comment table, each row written with _AMAZING = 1. Add_Record first
 * asks ASK_COMMENT whether the ID exists and inserts only if it does not, so this path adds each
 * ID at most once; DELETE_COMMENT removes it again. ASK_COMMENT closes its read handle before
 * Add_Record opens a writable one.
 */
package com.dravora.dravora.Database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

class Comment_DB {

    private val context: Context
    private lateinit var db: SQLiteDatabase
    private var General_DB: General_DB? = null;
    private val ndoc: New_DB_OPEN_CLOSE
    constructor(context: Context) {
        this.context = context
        this.ndoc = New_DB_OPEN_CLOSE(context)
    }




    /**
     * Returns true only when a new row was inserted, false when the ID was already stored.
     */
    fun Add_Record(_ID: String, kontrol: Boolean?): Boolean
    {
        if(!ASK_COMMENT(_ID)){
            open()
            var values = ContentValues()
            values.put(Constants._ID, _ID)
            values.put(Constants._AMAZING, 1)
            db.insert(Constants.COMMENT, null, values)
            close()
            return true
        }
        return false
    }

    private fun ASK_COMMENT(_ID: String): Boolean
    {
        r_open()
        var columns = arrayOf<String>(Constants._ID)
        var SQL = Constants._ID + " = ?"
        // Limit "1" keeps the count at 0 or 1.
        var cursor = db.query(Constants.COMMENT, columns, SQL, arrayOf(_ID), null, null, null, "1")
        var c = cursor.count
        cursor.close()
        close()

        if(c>0){
            return true
        }
        return false
    }

    fun DELETE_COMMENT(_ID: String)
    {
        r_open()
        // Removes every row carrying this ID.
        db.delete(Constants.COMMENT, Constants._ID + " = ?", arrayOf(_ID))
        close()
    }

    //BASE AREA
    private fun G_DB_I() {
        General_DB = General_DB(context)
    }

    private fun open(): Unit {
        db = ndoc.WRITE_OPEN()
    }

    private fun r_open(): Unit {
        db = ndoc.READ_OPEN()
    }

    private fun close(): Unit {
        ndoc.CLOSE()
    }

}
