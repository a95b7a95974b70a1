/*
 * Hands out readable or writable SQLite databases by building a new Answer_New_DB helper on every
 * open call, and releases that helper through CLOSE once the caller is done.
 */
package com.dravora.dravora.Database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class New_Answer_DB_OPEN_CLOSE {
    private Context context;
    private Answer_New_DB veritabaniHelper;

    public New_Answer_DB_OPEN_CLOSE(Context context) {
        this.context = context;
    }

    public SQLiteDatabase READ_OPEN() throws SQLException {

        veritabaniHelper = new Answer_New_DB(context);
        return veritabaniHelper.getReadableDatabase();
    }

    public SQLiteDatabase WRITE_OPEN() throws SQLException {

        veritabaniHelper = new Answer_New_DB(context);
        return veritabaniHelper.getWritableDatabase();
    }

    /**
     * Closes only the helper stored by the latest open call, so an open must come first; before
     * any open the field is still null.
     */
    public void CLOSE() {
        veritabaniHelper.close();
    }
}
