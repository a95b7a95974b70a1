/*
 * Keeps a local TEST_DATE table of test dates, each with an id, name and sort key, and fills it
 * from a remote API. ADD_ALL sends a Retrofit request asynchronously. Its callback later calls
 * ASK_RECORD and ADD_REDCORD for each item, and each of those opens and closes its own connection
 * on the shared db field. The lookup methods read the table by id or by a name prefix. RC_Link
 * starts a fetch when the prefix is absent but returns before that fetch finishes.
 */
package com.dravora.dravora.Database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.dravora.dravora.Database.Constants.KEY_DATE_SORT
import com.dravora.dravora.Database.Constants.TEST_DATE
import com.dravora.dravora.Database.Constants._NAME
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Model.ABC_TestDateItem
import com.dravora.dravora.Model.General
import com.dravora.dravora.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Test_Date_DB(private val context: Context) {
    private lateinit var db: SQLiteDatabase
    private val ndoc: New_DB_OPEN_CLOSE = New_DB_OPEN_CLOSE(context)


    /**
     * Does no duplicate check of its own; ADD_ALL calls ASK_RECORD first. A null _DATE_SORT is
     * stored as NULL.
     */
    fun ADD_REDCORD(_ID: Int, _NAME: String, _DATE_SORT: Int?) {
        open()
        val values = ContentValues()
        values.put(Constants._ID, _ID)
        values.put(Constants._NAME, _NAME)
        values.put(KEY_DATE_SORT, _DATE_SORT)
        db.insert(TEST_DATE, null, values)
        close()
    }

    fun ADD_ALL() {

        try {
            val apiService: ABC_ApiInterface_Listener =
                ApiClient.client.create<ABC_ApiInterface_Listener>(
                    ABC_ApiInterface_Listener::class.java
                )
            val call =
                apiService.getSelectedTestDateItem(context.getString(R.string.z))
            // enqueue returns at once, and onResponse or onFailure runs later, after this method
            // has finished.
            call.enqueue(object : Callback<List<ABC_TestDateItem>?> {
                override fun onResponse(call: Call<List<ABC_TestDateItem>?>, response: Response<List<ABC_TestDateItem>?>) {
                    // An empty body also passes this check, because firstOrNull gives null, which
                    // is not true. The loop then adds nothing.
                    if (response.isSuccessful && (response.body()!!).firstOrNull()?._ERROR != true) {
                        for (i in response.body()!!.indices) {
                            // Ids already stored are skipped, so their names and sort keys are not
                            // refreshed here.
                            if (!ASK_RECORD((response.body()!!)[i]._ID)) {
                                ADD_REDCORD(
                                    (response.body()!!)[i]._ID,
                                    (response.body()!!)[i]._NAME,
                                    (response.body()!!)[i]._DATE_SORT
                                )
                            }
                        }
                    } else {
                        // Error codes "1", "2" and "3" tell apart a rejected response, a request
                        // failure and an exception while setting up the call.
                        General.err(context, context.getString(R.string.z), "null", "1")
                    }
                }

                override fun onFailure(call: Call<List<ABC_TestDateItem>?>, t: Throwable) {
                    General.err(context, context.getString(R.string.z), t.message.toString(), "2")
                }
            })
        } catch (ex: Exception) {
            General.err(context, context.getString(R.string.z), ex.message.toString(), "3")
        }
    }

    fun UPDATE_RECORD(_ID: Int, _name: String, _date_sort: Int) {
        open()
        val values = ContentValues()
        values.put(_NAME, _name)
        values.put(KEY_DATE_SORT, _date_sort)
        db.update(TEST_DATE, values, Constants._ID + " = " + _ID, null)
        close()
    }

    /**
     * The limit of "1" keeps the count at 0 or 1, so true means a row with this id exists.
     */
    fun ASK_RECORD(_ID: Int): Boolean {
        r_open()
        var kont = false
        val cursor = db.query(
            TEST_DATE, arrayOf(Constants._ID),
            Constants._ID + " = '" + _ID + "'",
            null, null, null, null, "1"
        )
        if (cursor.count == 1) {
            kont = true
        }
        cursor.close()
        close()
        return kont
    }

    /**
     * If no row matches, the defaults "" and 57 are returned unchanged.
     */
    fun ASK_ID_AND_NAME(_ID: Int): Pair<String, Int> {
        var _NAME = ""
        var _DATE_DATE: Int = 57
        r_open()
        val cursor = db.query(
            TEST_DATE,
            arrayOf(Constants._NAME, KEY_DATE_SORT),
            Constants._ID + " = '" + _ID + "'",
            null, null, null, null, "1"
        )
        if (cursor.count == 1) {
            cursor.moveToFirst()
            _NAME = cursor.getString(cursor.getColumnIndex(Constants._NAME))
            _DATE_DATE = cursor.getInt(cursor.getColumnIndex(KEY_DATE_SORT))
        }
        cursor.close()
        close()
        return Pair(_NAME, _DATE_DATE)
    }

    fun RC_Link(link: String): Int {
        r_open()

        // The first two '-' parts are joined again; for example, "a-b-c" gives "a-b". A link with
        // fewer than two parts makes parts[1] throw IndexOutOfBoundsException.
        val parts: List<String> = link.split("-")
        val _TEST_DATE_LINK = parts[0] + "-" + parts[1]

        var TEST_DATE_ID = 0
        // The prefix is matched against the name column with a trailing %, so "a-b" also matches
        // "a-bc".
        val cursor = db.query(
            TEST_DATE,
            arrayOf(Constants._ID),
            Constants._NAME + " LIKE ?",
            arrayOf(_TEST_DATE_LINK + "%"), null, null, null, "1"
        )
        if (cursor.count == 1) {
            cursor.moveToFirst()
            TEST_DATE_ID = cursor.getInt(0)
        } else {
            // When no row is found, a remote fetch starts, but this call still returns 0. A later
            // call can succeed once the callback has inserted the rows.
            ADD_ALL()
        }
        cursor.close()
        close()
        return TEST_DATE_ID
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
