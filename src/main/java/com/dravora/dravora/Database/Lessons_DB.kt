/*
 * Keeps lesson rows and their linked book rows in a local SQLite database, grouped by a category
 * id that General_DB resolves from a link. Every public method opens a connection through the
 * New_DB_OPEN_CLOSE helper, stores it in the shared db field, works on it, and closes through the
 * helper before returning. ADD_CATEGORY_ALL syncs a category: it first marks all of its lessons
 * and books inactive, then inserts or reactivates each item it is given. ADD_ALL reads back only
 * the active lessons, each with its book. The RC_Link overloads fetch a single lesson by id or by
 * link pattern.
 */
package com.dravora.dravora.Database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.dravora.dravora.Model.ABC_BOOK
import com.dravora.dravora.Model.ABC_LessonsItem

class Lessons_DB(private val context: Context) {
    /** Lessons D.B base open close */
    private val ndoc = New_DB_OPEN_CLOSE(context)
    /**
     * Set only by open or r_open, so any method that reaches db before calling one of them throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var db: SQLiteDatabase
    private lateinit var G_DB: General_DB
    /**
     * Builds a new General_DB on every call; it must run before G_DB.ASK_ID is used.
     */
    private fun G_DB_I() {
        G_DB = General_DB(context)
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

    /** GÜNCELLE */
    fun ADD_CATEGORY_ALL(list: List<ABC_LessonsItem>, _LINK: String): List<ABC_LessonsItem> {
        // Returns the same list it was given, unchanged; its effect is the write to the LESSONS
        // and BOOK tables.
        G_DB_I()
        open()
        val con = ContentValues()
        var x: Cursor
        val cols = arrayOf(Constants._ID)
        // The category id is concatenated straight into the WHERE clauses below rather than bound
        // as an argument.
        val categoryId = G_DB.ASK_ID(_LINK, Constants.CATEGORY)
        // Deactivate every lesson and book of this category before re-adding the current ones
        con.put(Constants._ACTIVE, 0)
        db.update(Constants.LESSONS, con, Constants.CATEGORY + "_" + Constants._ID + " = " + categoryId, null)
        db.update(Constants.BOOK, con, Constants.CATEGORY + "_" + Constants._ID + " = " + categoryId, null)
        Thread.sleep(200)
        for (i in list.indices) {
            // The limit is "1", so the count is either 0 or 1, and any count other than 1 means no
            // lesson with this link exists yet.
            x = db.query(Constants.LESSONS, cols, Constants._LINK + " = ?", arrayOf(list[i]._LINK), null, null, null, "1")
            if (x.count != 1) {
                con.clear()
                con.put(Constants._NAME, list[i]._NAME)
                con.put(Constants._LINK, list[i]._LINK)
                con.put(Constants._OK, list[i]._OK)
                con.put(Constants._F_OK, list[i]._F_OK)
                con.put(Constants._T_OK, list[i]._T_OK)
                con.put(Constants._UNITE_OK, list[i]._UNITE_OK)
                con.put(Constants._ACTIVE, 1)
                // The book column holds the book's id, and 0 means the lesson has no book; the !!
                // throws if an item has no book object at all.
                con.put(Constants.BOOK, list[i]._BOOK!!._ID)
                con.put(Constants.CATEGORY + "_" + Constants._ID, categoryId)
                db.insert(Constants.LESSONS, null, con)
                // A book id of 0 gets no BOOK row, which is what ADD_ALL relies on to set the
                // error flag when reading back.
                if (list[i]._BOOK!!._ID != 0) {
                    con.clear()
                    con.put(Constants._ID, list[i]._BOOK!!._ID)
                    con.put(Constants._NAME, list[i]._BOOK!!._NAME)
                    con.put(Constants._INFO, list[i]._BOOK!!._ACIKLAMA)
                    con.put(Constants._LINK, list[i]._BOOK!!._LINK)
                    con.put(Constants._SIZE, list[i]._BOOK!!._SIZE)
                    con.put(Constants._ACTIVE, 1)
                    con.put(Constants.CATEGORY + "_" + Constants._ID, categoryId)
                    db.insert(Constants.BOOK, null, con)
                }
            } else {
                // The link is left out of this update because it is the match key in the WHERE
                // clause.
                con.clear()
                con.put(Constants._NAME, list[i]._NAME)
                con.put(Constants._OK, list[i]._OK)
                con.put(Constants._F_OK, list[i]._F_OK)
                con.put(Constants._T_OK, list[i]._T_OK)
                con.put(Constants._UNITE_OK, list[i]._UNITE_OK)
                con.put(Constants._ACTIVE, 1)
                con.put(Constants.BOOK, list[i]._BOOK!!._ID)
                con.put(Constants.CATEGORY + "_" + Constants._ID, categoryId)
                db.update(Constants.LESSONS, con, Constants._LINK + " = ?", arrayOf(list[i]._LINK))
                if (list[i]._BOOK!!._ID != 0) {
                    con.clear()
                    con.put(Constants._NAME, list[i]._BOOK!!._NAME)
                    con.put(Constants._INFO, list[i]._BOOK!!._ACIKLAMA)
                    con.put(Constants._LINK, list[i]._BOOK!!._LINK)
                    con.put(Constants._SIZE, list[i]._BOOK!!._SIZE)
                    con.put(Constants._ACTIVE, 1)
                    con.put(Constants.CATEGORY + "_" + Constants._ID, categoryId)
                    // A book not stored yet is inserted under the id given by the list.
                    if (db.update(Constants.BOOK, con, Constants._ID + " = " + list[i]._BOOK!!._ID, null) == 0) {
                        con.put(Constants._ID, list[i]._BOOK!!._ID)
                        db.insert(Constants.BOOK, null, con)
                    }
                }
            }
            // One cursor is opened per item, so it is closed at the end of each pass.
            x.close()
        }
        close()
        return list
    }

    /**
     * Uses a subquery to find the category of lesson id, reads that category's link column, and
     * only logs it; nothing is returned.
     */
    fun Category_link(id: Int) {
        r_open()
        var con: Cursor
        val cols = arrayOf(Constants._LINK)
        con = db.query(Constants.CATEGORY, cols, Constants._ID + " = (SELECT " + Constants.CATEGORY + "_" + Constants._ID + " FROM " + Constants.LESSONS + " WHERE " + Constants._ID + " = " + id + ")", null, null, null, null, "1")
        if (con.count == 1) {
            con.moveToFirst()
            Log.e("bas", "bar = " + con.getInt(0))
        }
        con.close()
        close()
    }

    fun ADD_ALL(link: String): ArrayList<ABC_LessonsItem> {
        G_DB_I()
        val categoryId = G_DB.ASK_ID(link, Constants.CATEGORY)
        var con: Cursor
        // The getX indexes below follow this column order (0 = name … 6 = book id), so reordering
        // the columns means changing those indexes.
        val cols = arrayOf(Constants._NAME, Constants._LINK, Constants._OK, Constants._T_OK, Constants._F_OK, Constants._UNITE_OK, Constants.BOOK)
        val list = ArrayList<ABC_LessonsItem>()
        r_open()
        con = db.query(Constants.LESSONS, cols, Constants.CATEGORY + "_" + Constants._ID + " = " + categoryId + " AND " + Constants._ACTIVE + " = 1 ", null, null, null, null)
        // On an empty result, moveToFirst returns false; the count check that follows keeps the
        // loop from reading an invalid row.
        con.moveToFirst()
        if (con.count > 0) {
            while (!con.isAfterLast) {
                val `object` = ABC_LessonsItem()
                `object`._NAME = con.getString(0)
                `object`._LINK = con.getString(1)
                `object`._OK = con.getInt(2)
                `object`._T_OK = con.getInt(3)
                `object`._F_OK = con.getInt(4)
                `object`._UNITE_OK = con.getInt(5)
                val book = ABC_BOOK()
                book._ID = con.getInt(6)
                // A book row that is missing or inactive leaves the book with only its id and no
                // other details. A book id of 0 is read back with the error flag set, as the
                // server's reply has it.
                if (book._ID != 0) {
                    val cols1 = arrayOf(Constants._NAME, Constants._INFO, Constants._LINK, Constants._SIZE)
                    // Runs one extra query per lesson, and only books still marked active are
                    // matched.
                    val con1 = db.query(Constants.BOOK, cols1, Constants._ID + " = " + book._ID + " AND " + Constants._ACTIVE + " = 1 ", null, null, null, null, "1")
                    if (con1.count > 0) {
                        con1.moveToFirst()
                        book._NAME = con1.getString(0)
                        book._ACIKLAMA = con1.getString(1)
                        book._LINK = con1.getString(2)
                        book._SIZE = con1.getString(3)
                    }
                    con1.close()
                } else book._ERROR = true
                `object`._BOOK = book
                list.add(`object`)
                con.moveToNext()
            }
        }
        con.close()
        close()
        return list
    }

    /**
     * Returns an empty ABC_LessonsItem when no lesson has this id.
     */
    fun RC_Link(x: Int): ABC_LessonsItem {
        var con: Cursor
        r_open()
        val ml = ABC_LessonsItem()
        val cols = arrayOf(Constants._NAME, Constants.CATEGORY + "_" + Constants._ID, Constants._LINK)
        con = db.query(Constants.LESSONS, cols, Constants._ID + " = " + x, null, null, null, null, "1")
        if (con.count == 1) {
            con.moveToFirst()
            ml._NAME = con.getString(0)
            // Column 1 is the category id, so for results from this method _OK holds that category
            // id and not the lesson's _OK value.
            ml._OK = con.getInt(1)
            ml._LINK = con.getString(2)
        }
        con.close()
        close()
        return ml
    }

    /**
     * Same result layout as the Int overload, including the category id placed in _OK.
     */
    fun RC_Link(x: String): ABC_LessonsItem {
        var con: Cursor
        r_open()
        val ml = ABC_LessonsItem()
        val cols = arrayOf(Constants._NAME, Constants.CATEGORY + "_" + Constants._ID, Constants._LINK)
        // Since the match uses LIKE, any % or _ in x acts as a wildcard, and with limit "1" only
        // the first matching row is read.
        con = db.query(Constants.LESSONS, cols, Constants._LINK + " LIKE ?", arrayOf(x), null, null, null, "1")
        if (con.count == 1) {
            con.moveToFirst()
            ml._NAME = con.getString(0)
            ml._OK = con.getInt(1)
            ml._LINK = con.getString(2)
        }
        con.close()
        close()
        return ml
    }
}
