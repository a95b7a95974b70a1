package com.dravora.dravora.Database

import android.content.Context
import android.database.sqlite.SQLiteDatabase

/**
 * Hands out readable or writable connections and builds a fresh New_DB helper on each open. CLOSE
 * closes only the latest helper and must follow an open.
 */
class New_DB_OPEN_CLOSE(private val c: Context) {
    private lateinit var veritabaniHelper: New_DB

    fun READ_OPEN(): SQLiteDatabase {
        veritabaniHelper = New_DB(c)
        return veritabaniHelper.readableDatabase
    }

    fun WRITE_OPEN(): SQLiteDatabase {
        veritabaniHelper = New_DB(c)
        return veritabaniHelper.writableDatabase
    }


    fun CLOSE() {
        veritabaniHelper.close()
    }
}
