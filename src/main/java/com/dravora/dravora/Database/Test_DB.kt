/*
 * Keeps the TEST table of tests for each lesson in step with incoming data and reads it back. It
 * syncs an incoming list into the table, returns active tests, updates per-test counters, and adds
 * or removes single rows. Each public method opens a write or read connection through
 * New_DB_OPEN_CLOSE into the shared db field, runs its queries and closes before returning, so db
 * is only usable inside one call. Lesson links are turned into lesson ids through
 * General_DB.ASK_ID. The unite flag splits a lesson's rows into those with TEST_DATE 997 and all
 * others.
 */
package com.dravora.dravora.Database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.dravora.dravora.ABC_TEST
import com.dravora.dravora.Database.Constants.LESSONS
import com.dravora.dravora.Database.Constants.TEST
import com.dravora.dravora.Database.Constants.TEST_DATE
import com.dravora.dravora.Database.Constants._ACTIVE
import com.dravora.dravora.Database.Constants._COUNT
import com.dravora.dravora.Database.Constants._D_SAYISI
import com.dravora.dravora.Database.Constants._ID
import com.dravora.dravora.Database.Constants._LINK
import com.dravora.dravora.Database.Constants._NAME
import com.dravora.dravora.Model.ABC_TestItem

class Test_DB(private val context: Context) {

    /**
     * Reassigned by open or r_open at the start of each public method and left pointing at a
     * closed connection after close, so it must not be used between calls.
     */
    private lateinit var db: SQLiteDatabase
    private val ndoc: New_DB_OPEN_CLOSE = New_DB_OPEN_CLOSE(context)
    private lateinit var General_DB_2: General_DB

    private fun getStringRes(resId: Int): String {
        return context.getString(resId)
    }

    private fun initGeneralDb() {
        General_DB_2 = General_DB(context)
    }

    fun ADD_ALL(
        list: List<ABC_TestItem>,
        _LESSONS_LINK: String,
        unite: Boolean
    ): List<ABC_TestItem> {
        open()
        initGeneralDb()
        val values = ContentValues()
        val columns = arrayOf(_D_SAYISI)
        val selection: String
        // If this is null, the selection text reads "= null", and a comparison with NULL in SQLite
        // matches no row.
        val _LESSONS_ID: Int? = General_DB_2.ASK_ID(_LESSONS_LINK, LESSONS)
        var cursor: Cursor


        //Bütün testleri pasif (listede görünmez) yapıyoruz
        values.put(_ACTIVE, 0)
        // Only the chosen group of the lesson is deactivated. After the loop, every test of that
        // group missing from the incoming list stays at _ACTIVE 0 and is hidden from the read
        // methods.
        if (unite) {
            selection = LESSONS +
                    " = " + _LESSONS_ID + " AND " +
                    TEST_DATE + " = 997"
        } else {
            selection = LESSONS +
                    " = " + _LESSONS_ID + " AND " +
                    TEST_DATE + " != 997"
        }
        db.update(TEST, values, selection, null)
        Thread.sleep(200)


        //Gelen testlerin kontrolü yapılıyor.
        for (i in list.indices) {
            // The link is passed to LIKE as a pattern, so any % or _ in it also matches other
            // links. The limit of "1" keeps count at 0 or 1.
            cursor = db.query(
                TEST, columns,
                _LINK + " LIKE ?",
                arrayOf(list[i]._LINK), null, null, null, "1"
            )
            // For an existing row, only the name, date and active flag are refreshed. _COUNT and
            // LESSONS stay as stored, and the stored _D_SAYISI is copied back into the list item,
            // so the caller sees the saved value.
            if (cursor.count == 1) {
                values.clear()
                values.put(_NAME, list[i]._NAME)
                values.put(TEST_DATE, list[i]._TEST_DATE_ID)
                values.put(_ACTIVE, 1)
                db.update(TEST, values, _LINK + " LIKE ?", arrayOf(list[i]._LINK))
                cursor.moveToFirst()
                list[i]._D_SAYISI = cursor.getInt(0)
            } else {
                // For a new row, the item is inserted as active under this lesson id. Its
                // _D_SAYISI is not written, so the column takes its table default.
                values.clear()
                values.put(_NAME, list[i]._NAME)
                values.put(_LINK, list[i]._LINK)
                values.put(_COUNT, list[i]._Count)
                values.put(LESSONS, _LESSONS_ID)
                values.put(TEST_DATE, list[i]._TEST_DATE_ID)
                values.put(_ACTIVE, 1)
                db.insert(TEST, null, values)
            }
            cursor.close()
        }
        close()
        // Returns the same list instance that was passed in, with _D_SAYISI filled in for the
        // items that already existed.
        return list
    }

    /**
     * Reads only active rows of the lesson in the group chosen by unite. The cursor indices 0 to 4
     * follow the order of the columns array below.
     */
    fun ADD_ALL(link: String, unite: Boolean): ArrayList<ABC_TestItem> {

        initGeneralDb()

        val _LESSONS_ID: Int? = General_DB_2.ASK_ID(link, LESSONS)

        val columns = arrayOf(_NAME, _LINK, _COUNT, _D_SAYISI, TEST_DATE)
        val selection: String

        var cursor: Cursor

        val list: ArrayList<ABC_TestItem> = ArrayList<ABC_TestItem>()
        r_open()
        selection = LESSONS + " = " + _LESSONS_ID + " AND " + _ACTIVE + " = 1 "


        if (unite) {
            cursor = db.query(TEST, columns, selection + " AND test_date = 997",
                null, null, null, null)
        } else {
            cursor = db.query(TEST, columns,
                selection + " AND test_date != 997", null, null, null, null)
        }

        cursor.moveToFirst()
        //not: 0 row olabiliyordu bunu kontrol ekliyoruz.
        if (cursor.count > 0){
            while (!cursor.isAfterLast) {
                val _Test = ABC_TestItem()
                _Test._NAME = cursor.getString(0)
                _Test._LINK = cursor.getString(1)
                _Test._Count = cursor.getInt(2)
                _Test._D_SAYISI = cursor.getInt(3)
                _Test._TEST_DATE_ID = cursor.getInt(4)
                list.add(_Test)
                cursor.moveToNext()
            }
        }

        cursor.close()
        close()
        return list
    }

    /**
     * The target row is picked by the link held in ABC_TEST, not by a parameter, and every row
     * whose link matches that pattern is updated.
     */
    fun UPDATE_D_SAYISI(_active: Int) {
        open()
        val _values = ContentValues()
        _values.put(_D_SAYISI, _active)
        db.update(TEST, _values, _LINK + " LIKE ?", arrayOf(ABC_TEST._LINK))
        close()
    }

    /**
     * Returns the ids of all tests of the lesson, active or not. When kont is true, it also sets
     * _D_SAYISI to 0 on each row by id while the cursor is still open.
     */
    fun ALL_TEST_RECORD_LESSONS_LINK(_LESSONS_LINK: String, kont: Boolean = false): List<Int> {
        initGeneralDb()
        val _LESSONS_ID: Int? = General_DB_2.ASK_ID(_LESSONS_LINK, LESSONS)
        val values = ContentValues()
        if (kont) values.put(_D_SAYISI, 0)
        val list: MutableList<Int> = ArrayList<Int>()
        val columns = arrayOf(_ID)
        val selection: String = LESSONS + " = " + _LESSONS_ID
        val cursor: Cursor

        //veritabanına bağlanıyoruz.
        r_open()

        cursor = db.query(TEST, columns, selection, null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                list.add(cursor.getInt(0))
                if (kont) {
                    db.update(
                        TEST, values,
                        _ID + " = '" + cursor.getInt(0) + "'", null
                    );
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        close()
        return list
    }

    /*Test'in içeriğini bulmak için kullanılıyor.*/
    fun RC_(link: String): ABC_TestItem {
        this.r_open()
        val _Test = ABC_TestItem()
        val columns = arrayOf(_NAME, _LINK, TEST_DATE, LESSONS)
        val cursor = db.query(
            TEST, columns,
            _LINK + " LIKE ?",
            arrayOf(link.substring(link.lastIndexOf("-") + 1)), null, null, null, "1"
        )
        if (cursor.count == 1) {
            cursor.moveToFirst()
            _Test._NAME = cursor.getString(0)
            _Test._LINK = cursor.getString(1)
            _Test._TEST_DATE_ID = cursor.getInt(2)
            _Test._D_SAYISI = cursor.getInt(3)
        }
        cursor.close()
        close()
        return _Test
    }

    /**
     * Inserts the row as inactive with lesson 0 and a count of 20, so the read methods skip it
     * until a sync for a lesson finds the same link and sets _ACTIVE to 1.
     */
    fun QR_ADD(a: ABC_TestItem) {
        open()
        val _values = ContentValues()
        _values.put(_NAME, a._NAME)
        _values.put(_LINK, a._LINK)
        _values.put(_COUNT, 20)
        _values.put(LESSONS, 0)
        _values.put(TEST_DATE, a._TEST_DATE_ID)
        _values.put(_ACTIVE, 0)
        db.insert(TEST, null, _values)
        close()
    }

    fun QR_DELETE(a: ABC_TestItem) {
        open()
        // Removes rows of the TEST table whose link matches a._LINK.
        db.delete(TEST, _LINK + " LIKE ?", arrayOf(a._LINK))
        close()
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
