/*
 * Reads and writes per-question answers in the answers table. Every public method opens a
 * connection through New_Answer_DB_OPEN_CLOSE, does its work, and closes the connection before
 * returning. Most methods match rows on ABC_TEST._TEST_ID, so that value must be set before they
 * are called. Add_Record keeps one row per test id and _SIZE, Count tallies kind-1 rows, and
 * ADD_ALL_RECORDS pairs each entry of ABC_TEST.list with its stored SIKLAR. The delete methods
 * remove answers for a lesson's tests, for one looked-up test, or for all tests.
 */
package com.dravora.dravora.Database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.dravora.dravora.ABC_TEST
import com.dravora.dravora.Model.ABC_DenemeItem

class Answers_DB {
    /**
     * Only the Context constructor sets this field. An instance built from a
     * New_Answer_DB_OPEN_CLOSE must not call DELETE_QUESTIONS_ALL or DELETE_QUESTIONS_SINGLE,
     * because reading an unset lateinit property throws.
     */
    private lateinit var context: Context
    private lateinit var General_DB: General_DB
    /**
     * open or r_open reassigns this at the start of each public method, so it is only meant to be
     * used between that call and close.
     */
    private lateinit var db: SQLiteDatabase
    private var ndoc: New_Answer_DB_OPEN_CLOSE

    constructor(context: Context) {
        this.context = context
        ndoc = New_Answer_DB_OPEN_CLOSE(context)
    }

    constructor(ndoc: New_Answer_DB_OPEN_CLOSE) {
        this.ndoc = ndoc
    }

    fun Add_Record(_SIZE: Int, _SIK: Int, _KIND: Int) {
        open()
        val `val` = ContentValues()
        `val`.put(Constants.SIKLAR, _SIK)
        `val`.put(Constants.KEY_KIND, _KIND)
        val ss = arrayOf(
            Constants.SIKLAR
        )
        // This query only checks whether a row already exists for this test and _SIZE. Its count
        // is the only thing used; the selected column is never read.
        val cr = db.query(
            Constants.ANSWERS,
            ss,
            Constants.TEST + "_" + Constants._ID + " = '" + ABC_TEST._TEST_ID + "' AND " + Constants._SIZE + " = " + _SIZE,
            null,
            null,
            null,
            null,
            "1"
        )
        if (cr.count > 0) {
            cr.moveToFirst()
            db.update(
                Constants.ANSWERS,
                `val`,
                Constants.TEST + "_" + Constants._ID + " = '" + ABC_TEST._TEST_ID + "' AND " + Constants._SIZE + " = " + _SIZE,
                null
            )
        } else {
            // The key columns are added only on the insert path. For example, calling
            // Add_Record(3, 2, 1) and then Add_Record(3, 4, 0) for the same test leaves one row,
            // with SIKLAR 4 and kind 0.
            `val`.put(Constants.TEST + "_" + Constants._ID, ABC_TEST._TEST_ID)
            `val`.put(Constants._SIZE, _SIZE)
            db.insert(Constants.ANSWERS, null, `val`)
        }
        cr.close()
        close()
    }

    fun DELETE_QUESTIONS_ALL(_LESSONS_LINK: String) {
        open()
        val TDb = Test_DB(context)
        // Each returned element is used as a test-id value, with one delete per element; an empty
        // list deletes nothing.
        val l_test = TDb.ALL_TEST_RECORD_LESSONS_LINK(_LESSONS_LINK, true)
        for (i in l_test.indices) {
            val tt = l_test[i]
            db.delete(Constants.ANSWERS, Constants.TEST + "_" + Constants._ID + " = '" + tt + "'", null)
        }
        close()
    }

    fun DELETE_QUESTIONS_FULL() {
        open()
        // A null where clause removes every row of the table, across all tests.
        db.delete(Constants.ANSWERS, null, null)
        close()
    }

    fun DELETE_QUESTIONS_SINGLE(_TEST_LINK: String): Int? {
        r_open()
        initGeneralDb()
        val t_s = General_DB.ASK_ID(_TEST_LINK, Constants.TEST, true)
        // delete returns the number of rows removed, which is 0 when the looked-up id has no
        // answers.
        val sonuc =
            db.delete(Constants.ANSWERS, Constants.TEST + "_" + Constants._ID + " = '" + t_s + "'", null)
        close()
        return sonuc
    }

    fun Count(): Int {
        r_open()
        val ss = arrayOf(
            Constants.KEY_KIND
        )
        // The "20" limit caps the cursor, so Count returns at most 20 even when more kind-1 rows
        // exist for the test.
        val cr = db.query(
            Constants.ANSWERS,
            ss,
            Constants.TEST + "_" + Constants._ID + " = '" + ABC_TEST._TEST_ID + "' AND " + Constants.KEY_KIND + " = 1 ",
            null,
            null,
            null,
            null,
            "20"
        )
        val count = cr.count
        cr.close()
        close()
        return count
    }

    /**
     * Builds one item per entry of ABC_TEST.list, in list order.
     */
    fun ADD_ALL_RECORDS(): List<ABC_DenemeItem> {
        r_open()
        val ss = arrayOf(
            Constants.SIKLAR
        )
        val list = ArrayList<ABC_DenemeItem>()
        var item: ABC_DenemeItem
        for (i in ABC_TEST.list.indices) {
            item = ABC_DenemeItem()
            item.dsik = ABC_TEST.list[i]._SIK
            // This runs one query per list entry. If no row is stored for an entry, this loop
            // leaves daha_Once unassigned.
            val cr = db.query(
                Constants.ANSWERS,
                ss,
                Constants.TEST + "_" + Constants._ID + " = '" + ABC_TEST._TEST_ID + "' AND " + Constants._SIZE + " = " + ABC_TEST.list[i]._SIZE,
                null,
                null,
                null,
                null,
                "1"
            )
            if (cr.count > 0) {
                cr.moveToFirst()
                // Index 0 is SIKLAR, the only column selected.
                item.daha_Once = cr.getInt(0)
            }
            cr.close()
            item._SIZE = ABC_TEST.list[i]._SIZE
            list.add(item)
        }
        close()
        return list
    }

    private fun initGeneralDb() {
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
