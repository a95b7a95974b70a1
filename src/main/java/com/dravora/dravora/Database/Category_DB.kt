/*
 * Stores the category list in the category table and reads it back, keyed by each item's _LINK.
 * ADD_ALL_RECORDS and SETTING_ADD_ALL_RECORDS merge an incoming list into the table, and ADD_ALL
 * returns rows for one _DURUM value that are both user-enabled (_U_OK) and active (_ACTIVE).
 * UPDATE_ACTIVE sets _ACTIVE to 0 on every row, and the update branch of ADD_ALL_RECORDS sets it
 * back to 1 for matched links. Each public method opens a handle through ndoc, uses db and closes
 * it before returning, so db is only meant to be used inside a single call.
 */
package com.dravora.dravora.Database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.dravora.dravora.Model.ABC_CategoryItem

class Category_DB {

    val context: Context
    /**
     * Reassigned by open or r_open at the start of each method; being lateinit, any use before the
     * first open throws.
     */
    private lateinit var db: SQLiteDatabase
    private var General_DB: General_DB? = null
    private val ndoc: New_DB_OPEN_CLOSE
    constructor(context: Context) {
        this.context = context
        this.ndoc = New_DB_OPEN_CLOSE(context)
    }

    /**
     * Builds the WHERE clause by pasting x in directly, so x=3 selects rows with _DURUM 3, _U_OK 1
     * and _ACTIVE 1; returns an empty list when nothing matches.
     */
    fun ADD_ALL(x:Int): ArrayList<ABC_CategoryItem>
    {
        var ARR = ArrayList<ABC_CategoryItem>()
        r_open()
        var columns = arrayOf<String>(Constants._NAME, Constants._ICON, Constants._LINK)
        var SQL = Constants._DURUM + " = " + x + " AND " + Constants._U_OK + " = 1 AND " + Constants._ACTIVE + " = 1"
        var cursor = db.query(Constants.CATEGORY, columns, SQL, null, null, null, null)
        cursor.moveToFirst()
        // On an empty cursor moveToFirst fails and this check skips the loop entirely.
        if(cursor.count>0) {
            while (!cursor.isAfterLast) {
                var item = ABC_CategoryItem()
                // Column indexes follow the order of the columns array: 0 name, 1 icon, 2 link.
                item._NAME = cursor.getString(0)
                item._ICON = cursor.getString(1)
                item._LINK = cursor.getString(2)
                ARR.add(item)
                cursor.moveToNext()
            }
        }
        cursor.close()
        close()
        return ARR
    }

    /**
     * For each item, updates the row with the same link or inserts a new one, tagging it with
     * _DURUM x; the result keeps list order but drops items whose stored _U_OK is 0.
     */
    fun ADD_ALL_RECORDS(list: List<ABC_CategoryItem>, x: Int): List<ABC_CategoryItem>
    {
        G_DB_I();
        open()
        var ok_arr = ArrayList<ABC_CategoryItem>()
        var values = ContentValues()
        var columns = arrayOf<String>(Constants._U_OK, Constants._ACTIVE)
        var cursor: Cursor

        list.forEachIndexed { index, item ->
            run {
                var link = list[index]._LINK
                var SQL = Constants._LINK + " = ?"
                // Limit "1" makes count either 0 or 1, so a link stored twice still counts as one
                // match.
                cursor = db.query(Constants.CATEGORY, columns, SQL, arrayOf(link), null, null, null, "1")
                if (cursor.count == 1) {
                    cursor.moveToFirst()
                    values.clear()
                    values.put(Constants._NAME, list[index]._NAME)
                    values.put(Constants._ICON, list[index]._ICON)
                    values.put(Constants._DURUM, x)
                    values.put(Constants._ACTIVE, 1)
                    // The update is not limited, so it rewrites every row with this link.
                    db.update(Constants.CATEGORY, values, Constants._LINK + " = ? ", arrayOf(link))

                    // categories switched off by the user are not returned
                    val u_ok = cursor.getInt(0)
                    // Closed before the early return so skipping an item does not leave the cursor
                    // open.
                    cursor.close()
                    if (u_ok == 0) {
                        // Leaves only this item's lambda; forEachIndexed carries on with the next
                        // item.
                        return@run
                    }

                } else {
                    values.clear()
                    values.put(Constants._NAME, list[index]._NAME)
                    values.put(Constants._ICON, list[index]._ICON)
                    values.put(Constants._LINK, list[index]._LINK)
                    values.put(Constants._DURUM, x)
                    // _U_OK and _ACTIVE are not set here, so new rows get the table defaults, yet
                    // the item is still returned.
                    db.insert(Constants.CATEGORY, null, values)
                    cursor.close()
                }

                ok_arr.add(list[index])

            }
        }
        close()
        return ok_arr
    }

    /**
     * Returns an empty item when no row has this ID; only _LINK is filled in.
     */
    fun Rc_link(ID: Int): ABC_CategoryItem
    {
        r_open()

        var item = ABC_CategoryItem()
        var columns = arrayOf<String>(Constants._NAME, Constants._ICON, Constants._LINK)
        var SQL = Constants._ID + " = " + ID
        var cursor = db.query(Constants.CATEGORY, columns, SQL, null, null, null, null, "1")
        if(cursor.count==1)
        {
            cursor.moveToFirst()
            item._LINK = cursor.getString(2)
        }
        cursor.close()
        close()
        return item
    }


    /**
     * Writes each existing row's _U_OK into the caller's items in place and returns the same list;
     * for unknown links a row is inserted and the item's _U_OK is left unchanged.
     */
    fun SETTING_ADD_ALL_RECORDS(list: List<ABC_CategoryItem>): List<ABC_CategoryItem>
    {
        G_DB_I();
        open()
        var values = ContentValues()
        var columns = arrayOf<String>(Constants._U_OK)
        var cursor: Cursor

        list.forEachIndexed { index, item ->
            run {
                var link = list[index]._LINK
                var SQL = Constants._LINK + " = ?"
                cursor = db.query(Constants.CATEGORY, columns, SQL, arrayOf(link), null, null, null, "1")
                if (cursor.count == 1) {
                    cursor.moveToFirst()
                    list[index]._U_OK = cursor.getInt(0)
                } else {
                    values.clear()
                    values.put(Constants._NAME, list[index]._NAME)
                    values.put(Constants._ICON, list[index]._ICON)
                    values.put(Constants._LINK, list[index]._LINK)
                    db.insert(Constants.CATEGORY, null, values)
                }
                cursor.close()
            }
        }
        close()
        return list
    }



    /**
     * Returns 2 when disabling is refused, 1 when exactly one row changed, and 0 otherwise,
     * including no matching link.
     */
    fun UPDATE_CATEGORY_U_OK(_LINK: String, x: Int): Int
    {
        // With one enabled category the count is 1, so switching it off returns 2 without writing;
        // the count opens and closes its own handle, so it must run before open().
        if(x==0) { if (COUNT_CATEGORY_RECORD() < 2) { return 2 } }
        open()
        var values = ContentValues()
        values.put(Constants._U_OK, x)
        val chk = db.update(Constants.CATEGORY, values, Constants._LINK + " = ?", arrayOf(_LINK))
        close()
        if(chk!=1) return 0
        return 1
    }

    fun UPDATE_CATEGORY_SINGLE_ALL()
    {
        open()
        var values = ContentValues()
        values.put(Constants._U_OK, 1)
        // A null WHERE clause updates every row, enabling all categories.
        db.update(Constants.CATEGORY, values, null, null)
        close()
    }

    fun UPDATE_ACTIVE()
    {
        open()
        var values = ContentValues()
        values.put(Constants._ACTIVE, 0)
        db.update(Constants.CATEGORY, values, null, null)
        close()
    }


    /**
     * Counts rows with _U_OK = 1, fetching all columns just to read the cursor count.
     */
    fun COUNT_CATEGORY_RECORD(): Int
    {
        r_open()
        var sql = Constants._U_OK + " = 1 "
        var CZR = db.query(Constants.CATEGORY, null, sql, null, null, null, null)
        var c = CZR.count
        CZR.close()
        close()
        return c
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
