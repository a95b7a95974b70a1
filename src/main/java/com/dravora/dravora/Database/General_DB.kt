/*
 * Reads and clears app data kept in a SQLite database reached through New_DB_OPEN_CLOSE. Each
 * lookup opens a handle, runs one query limited to a single row on the table named by its s
 * argument, then closes the cursor and the handle before returning, so no connection stays open
 * between calls. Reset restores SharedPreferences defaults, empties the app's tables in one write
 * session and finally has Answers_DB delete its questions.
 */
package com.dravora.dravora.Database

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase

import com.dravora.dravora.Database.Constants.BOOK
import com.dravora.dravora.Database.Constants.CATEGORY
import com.dravora.dravora.Database.Constants.COMMENT
import com.dravora.dravora.Database.Constants.KEY_FIST
import com.dravora.dravora.Database.Constants.KEY_PREV_NEXT
import com.dravora.dravora.Database.Constants.KEY_STIL
import com.dravora.dravora.Database.Constants.KEY_THEME
import com.dravora.dravora.Database.Constants.KEY_TIME
import com.dravora.dravora.Database.Constants.KEY_USER_NAME
import com.dravora.dravora.Database.Constants.KEY_VIEW
import com.dravora.dravora.Database.Constants.KEY_ZAMAN
import com.dravora.dravora.Database.Constants.Keep_Screen_On
import com.dravora.dravora.Database.Constants.LESSONS
import com.dravora.dravora.Database.Constants.NEWS
import com.dravora.dravora.Database.Constants.ONE
import com.dravora.dravora.Database.Constants.Sounds_On
import com.dravora.dravora.Database.Constants.TEST
import com.dravora.dravora.Database.Constants.TEST_DATE
import com.dravora.dravora.Database.Constants.THEME_LIGHT
import com.dravora.dravora.Database.Constants.Vibration_On
import com.dravora.dravora.Database.Constants._D_SAYISI
import com.dravora.dravora.Database.Constants._ID
import com.dravora.dravora.Database.Constants._NAME
import com.dravora.dravora.Database.Constants._REWARDED
import com.dravora.dravora.Database.Constants._TIME_START
import com.dravora.dravora.Database.Constants._TOTAL_SURE
import com.dravora.dravora.Database.Constants._UPDATE

class General_DB(context: Context) {
    private val nwoc = New_DB_OPEN_CLOSE(context)
    /**
     * Reassigned by every open or r_open call. Each method calls one of them first, because
     * reading the property before any assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var db: SQLiteDatabase
    var context = context
    private var Answers_DB:Answers_DB? = null

    fun ASK_RECORD(_LINK:String,s:String): Boolean {
        r_open()
        val column = arrayOf(Constants._LINK)
        // The link is passed as a bound argument, and the limit of 1 makes count either 0 or 1.
        val query = db.query(s, column, "${Constants._LINK} = ?", arrayOf(_LINK), null, null, null,"1")
        val count = query.count
        query.close()
        close()
        // True only when a matching row exists.
        return !(count <= 0)
    }

    fun ASK_ID(_LINK:String,s: String,kont:Boolean=false): Int? {
        r_open()
        val column = arrayOf(_ID)
        var id = 0
        // LIKE makes the match case-insensitive for ASCII letters, and any % or _ in the link acts
        // as a wildcard.
        val query = db.query(s, column, "${Constants._LINK} LIKE ?", arrayOf(_LINK), null, null, null , "1")
        if (query.count > 0) {
            query.moveToFirst()
            id = query.getInt(query.getColumnIndex(_ID))

            // With kont true, _D_SAYISI is set to 0 on every row matching the link, not only the
            // row that was read.
            if (kont){
                val values = ContentValues()
                values.put(_D_SAYISI, 0)
                db.update(s,values,"${Constants._LINK} LIKE ?",arrayOf(_LINK))
            }
        }
        query.close()
        close()
        // Returns 0 when no row matches. The result is never null, even though the return type is
        // nullable.
        return id
    }

    fun ASK_NAME(_ID:Int=0,s: String,_LINK:String=""): String {
        r_open()
        val column = arrayOf(_NAME)
        // A nonzero _ID is written straight into the where clause, so ID 5 gives the _ID column =
        // '5' with no arguments. An _ID of 0 switches to a LIKE match on _LINK with a bound
        // argument.
        var x = "${Constants._ID} = '${_ID}'"
        var args: Array<String>? = null
        if (_ID == 0){
            x = "${Constants._LINK} LIKE ?"
            args = arrayOf(_LINK)
        }
        val query = db.query(s, column,x, args, null, null, null,"1")
        val count = query.count
        var name = ""
        if (count > 0) {
            query.moveToFirst()
            name = query.getString(query.getColumnIndex(_NAME))
        }
        query.close()
        close()
        // Empty string when no row matches.
        return name
    }

    fun Reset(mSharedPref : SharedPreferences){
        val edit = mSharedPref.edit()
        edit.putLong(_TIME_START, 0)
        edit.putLong(_TOTAL_SURE, 0)
        edit.putLong(KEY_TIME, 0)
        edit.putBoolean(KEY_ZAMAN, false)
        edit.putString(KEY_STIL, ONE)
        edit.putBoolean(KEY_FIST, true)
        edit.putBoolean(Sounds_On, true)
        edit.putBoolean("dogru", true)
        edit.putBoolean(KEY_PREV_NEXT, true)
        edit.putBoolean("yanlis", true)
        edit.putString(KEY_THEME, THEME_LIGHT)
        edit.putString(KEY_VIEW, ONE)
        edit.putBoolean(Vibration_On,false)
        edit.putBoolean(Keep_Screen_On,true)
        edit.remove(KEY_USER_NAME)
        // commit writes the preferences synchronously, so the new defaults are stored before the
        // tables are cleared.
        edit.commit()
        open()
        // A null where clause deletes every row but keeps the table itself.
        db.delete(_UPDATE,null,null)
        db.delete(_REWARDED,null,null)
        db.delete(CATEGORY,null,null)
        db.delete(LESSONS,null,null)
        db.delete(TEST,null,null)
        db.delete(TEST_DATE,null,null)
        db.delete(NEWS,null,null)
        db.delete(COMMENT,null,null)
        db.delete(BOOK,null,null)
        close()
        // Runs after the handle is closed, through a new Answers_DB built on the same context.
        Answers_DB(context).DELETE_QUESTIONS_FULL()
    }
    private fun open(){
        db = nwoc.WRITE_OPEN()
    }
    private fun r_open(){
        db = nwoc.READ_OPEN()
    }

    private fun close(){
        nwoc.CLOSE()
    }

}
