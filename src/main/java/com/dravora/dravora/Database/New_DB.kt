/*
 * Builds and rebuilds the app's local SQLite schema through SQLiteOpenHelper. onCreate creates the
 * update, reward, category, lesson, test, test date, news, comment, notification and book tables
 * with their indexes, then seeds default preferences. onUpgrade keeps no data: it drops every
 * table it knows and calls onCreate again, so a version change also reruns the preference seeding.
 * The per-table classes open and close this helper through New_DB_OPEN_CLOSE.
 */
package com.dravora.dravora.Database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.preference.PreferenceManager

/**
 * The database name and version come from Constants. Raising KEY_DATABASE_VERSION is what makes
 * Android call onUpgrade on the next open. The context is kept so FIRST_OPEN can reach the default
 * SharedPreferences.
 */
class New_DB(val context: Context) :
    SQLiteOpenHelper(context, Constants.KEY_DATABASE_NAME, null, Constants.KEY_DATABASE_VERSION) {

    /**
     * SQLiteOpenHelper calls this when the database file is first created, and onUpgrade calls it
     * too, both inside a transaction the helper manages. Any declared type containing CHAR gets
     * TEXT affinity and any containing INT gets INTEGER affinity; the widths in parentheses are
     * not enforced.
     */
    override fun onCreate(db: SQLiteDatabase) {

        // Güncelleme tablosu
        db.execSQL("CREATE TABLE " + Constants.`_UPDATE` + " (" +
                Constants._NAME + " vharchar(100) NOT NULL UNIQUE," +
                Constants._SIZE + " INTEGER(14) DEFAULT 0" +
                ");")

        db.execSQL("CREATE INDEX update_name_index ON " + Constants._UPDATE + "(" + Constants._NAME + ");")


        // Ödüllendirme tablosu
        db.execSQL("CREATE TABLE " + Constants._REWARDED + " (" +
                Constants._NAME + " vharchar(100) NOT NULL UNIQUE," +
                Constants._SIZE + " INTEGER(14) DEFAULT 0" +
                ");")

        db.execSQL("CREATE INDEX _rewardede_nem_index ON " + Constants._UPDATE + "(" + Constants._NAME + ");")


        // Kategoriler Tablosu
        db.execSQL(
                "CREATE TABLE " + Constants.CATEGORY + " (" +
                        Constants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        Constants._NAME + " vharchar(100)," +
                        Constants._ICON + " vharchar(100)," +
                        Constants._LINK + " vharchar(100) UNIQUE NOT NULL," +
                        Constants._U_OK + " INTEGER(1) DEFAULT 1," +
                        Constants._DURUM + " INTEGER(1) DEFAULT 1," +
                        Constants._ACTIVE + " INTEGER(1) DEFAULT 1" +
                        ");"
        )

        // Because link is UNIQUE NOT NULL, a second category with the same link is rejected rather
        // than stored twice.
        db.execSQL("CREATE INDEX category_link_index ON " + Constants.CATEGORY + "(" + Constants._LINK + ");")



        // Dersler Tablosu
        db.execSQL(
                "CREATE TABLE " + Constants.LESSONS + " (" +
                        Constants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        Constants._NAME + " vharchar(100)," +
                        Constants._LINK + " vharchar(5) UNIQUE NOT NULL," +
                        Constants._OK + " INTEGER(1)," +
                        Constants._T_OK + " INTEGER(1)," +
                        Constants._F_OK + " INTEGER(1)," +
                        Constants._UNITE_OK + " INTEGER(1)," +
                        Constants.BOOK + " INTEGER(4) DEFAULT 0," +
                        Constants._ACTIVE + " INTEGER(1) DEFAULT 1," +
                        Constants.CATEGORY + "_" + Constants._ID + " INTEGER NOT NULL," +
                        "CONSTRAINT category_foreign_key FOREIGN KEY(" + Constants.CATEGORY + "_" + Constants._ID + ") REFERENCES " + Constants.CATEGORY + "(" + Constants._ID + ")" +
                        ");"
        )

        // This column's name is built from CATEGORY, an underscore and _ID, and it is indexed so
        // lessons can be found per category.
        db.execSQL("CREATE INDEX lessons_category_id ON " + Constants.LESSONS + "(" + Constants.CATEGORY + "_" + Constants._ID + ");")
        db.execSQL("CREATE INDEX lessons_link_index ON " + Constants.LESSONS + "(" + Constants._LINK + ");")


        // Testler Tablosu
        db.execSQL(
                "CREATE TABLE " + Constants.TEST + " (" +
                        Constants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        Constants._NAME + " vharchar(100) DEFAULT ''," +
                        Constants._LINK + " char(5) NOT NULL," +
                        Constants._COUNT + " INTEGER(2) DEFAULT 20," +
                        Constants._D_SAYISI + " INTEGER(2) DEFAULT 0," +
                        Constants.LESSONS + " INTEGER(5) NOT NULL," +
                        Constants.TEST_DATE + " INTEGER(3) NOT NULL," +
                        Constants._ACTIVE + " INTEGER(1) DEFAULT 1," +
                        "CONSTRAINT lessons_foreign_key FOREIGN KEY(" + Constants.LESSONS + ") REFERENCES " + Constants.LESSONS + "(" + Constants._ID + ")," +
                        "CONSTRAINT test_date_foreign_key FOREIGN KEY(" + Constants.TEST_DATE + ") REFERENCES " + Constants.TEST_DATE + "(" + Constants._ID + ")" +
                        ");"
        )

        // The test table names the lessons and test-date tables in its foreign keys. SQLite
        // accepts a reference to a table that is created later, and it checks such keys only when
        // foreign key enforcement is on for the connection.
        db.execSQL("CREATE INDEX test_link_index ON " + Constants.TEST + "(" + Constants._LINK + ");")
        db.execSQL("CREATE INDEX test_lessons_index ON " + Constants.TEST + "(" + Constants.LESSONS + ");")


        // Test Tarihi Tablosu
        db.execSQL(
                "CREATE TABLE " + Constants.TEST_DATE + "(" +
                        Constants._ID + " INTEGER UNIQUE NOT NULL," +
                        Constants._NAME + " char(25) DEFAULT ''," +
                        Constants.KEY_DATE_SORT + " INTEGER(2) NOT NULL" +
                        ");"
        )
        // Test-date ids are not autoincremented, so callers supply them. UNIQUE NOT NULL rejects a
        // repeated or missing id.
        db.execSQL("CREATE INDEX test_date_id_index ON " + Constants.TEST_DATE + "(" + Constants._ID + ");")


        // Haberler Tablosu
        db.execSQL(
                "CREATE TABLE " + Constants.NEWS + " (" +
                        Constants._LINK + " char(4) NOT NULL," +
                        Constants._AMAZING + " INTEGER(1) DEFAULT 0" +
                        ");"
        )

        // The news link is not unique, so News_DB checks for an existing link before inserting.
        // The notification table created below stores its quoted default '0' as the integer 0 and
        // allows each _ID only once.
        db.execSQL("CREATE INDEX news_id_index ON " + Constants.NEWS + "(" + Constants._LINK + ");")


        // Yorum Tablosu
        db.execSQL(
                "CREATE TABLE " + Constants.COMMENT + " (" +
                        Constants._ID + " char(5) NOT NULL," +
                        Constants._AMAZING + " INTEGER(1) DEFAULT 0" +
                        ");"
        )


        // Bildirim Tablosu
        db.execSQL(

                "CREATE TABLE " + Constants.NOTI + " (" +
                        Constants._ID + " INTEGER(5) DEFAULT '0'," +
                        Constants._ACTIVE + " INTEGER(1) DEFAULT '0'," +
                        "CONSTRAINT Notification_UQIKE UNIQUE (" + Constants._ID + ")" +
                        ");"
        )



        // Kitaplar Tablosu
        db.execSQL(
                "CREATE TABLE " + Constants.BOOK + " (" +
                        Constants._ID + " INTEGER(5) DEFAULT 0," +
                        Constants._NAME + " vharchar(100)," +
                        Constants._INFO + " vharchar(250)," +
                        Constants._LINK + " vharchar(100)," +
                        Constants._SIZE + " vharchar(10)," +
                        Constants._BOOK_P + " INTEGER(4) DEFAULT 0," +
                        Constants._DURUM + "  INTEGER(1) DEFAULT 0," +
                        Constants._ACTIVE + " INTEGER(1) DEFAULT 1," +
                        Constants.CATEGORY + "_" + Constants._ID + " INTEGER NOT NULL," +
                        "CONSTRAINT category_book_foreign_key FOREIGN KEY(" + Constants.CATEGORY + "_" + Constants._ID + ") REFERENCES " + Constants.CATEGORY + "(" + Constants._ID + ")" +

                        ");"
        )

        // Book ids default to 0 rather than autoincrementing, and every book needs a category id.
        // The size column is declared as text.
        db.execSQL("CREATE INDEX book_id_index ON " + Constants.BOOK + "(" + Constants._ID + ");")



        // This runs after every table exists, so the preferences are seeded on first creation and
        // again after each onUpgrade rebuild.
        FIRST_OPEN()
    }

    /**
     * All stored rows are discarded whatever oldVersion and newVersion are. The lowercase literal
     * names are tables this onCreate does not make. IF EXISTS keeps each drop from failing when a
     * table is absent.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

        db.execSQL("DROP TABLE IF EXISTS sublar")
        db.execSQL("DROP TABLE IF EXISTS kategoriler")
        db.execSQL("DROP TABLE IF EXISTS dersler")
        db.execSQL("DROP TABLE IF EXISTS testler")
        db.execSQL("DROP TABLE IF EXISTS sorular")
        db.execSQL("DROP TABLE IF EXISTS ayarlar")
        db.execSQL("DROP TABLE IF EXISTS tarih")

        db.execSQL("DROP TABLE IF EXISTS hizli")
        db.execSQL("DROP TABLE IF EXISTS pdf")

        // Kategori Tablosu

        db.execSQL("DROP TABLE IF EXISTS " + Constants.CATEGORY)

        // Dersler Tablosu
        db.execSQL("DROP TABLE IF EXISTS " + Constants.LESSONS)

        // Test Tarihleri
        db.execSQL("DROP TABLE IF EXISTS " + Constants.TEST_DATE)

        // Testler Tablosu
        db.execSQL("DROP TABLE IF EXISTS " + Constants.TEST)

        // Sorular Tablosu
        db.execSQL("DROP TABLE IF EXISTS " + Constants.Questions)

        // Yorumlar Tablosu
        db.execSQL("DROP TABLE IF EXISTS " + Constants.COMMENT)

        // Haberler Tablosu
        db.execSQL("DROP TABLE IF EXISTS " + Constants.NEWS)

        // Bildirimler Tablosu
        db.execSQL("DROP TABLE IF EXISTS " + Constants.NOTI)

        // Kitap Tablosu
        db.execSQL("DROP TABLE IF EXISTS " + Constants.BOOK)


        // Ödüllendirme Tablosu
        db.execSQL("DROP TABLE IF EXISTS " + Constants._REWARDED)

        // Güncelleme Tablosu
        db.execSQL("DROP TABLE IF EXISTS " + Constants._UPDATE)


        // The current schema is recreated on the same connection, and FIRST_OPEN then reseeds the
        // preferences.
        onCreate(db)

    }

    /**
     * Writes the defaults for a freshly built database: KEY_FIST is true, the broadcast flag is
     * false and the repeat time is 0. commit() writes before it returns.
     */
    private fun FIRST_OPEN() {

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putBoolean(Constants.KEY_FIST, true)

        editor.putBoolean("notifiaction_boardcast_first", false)
        editor.putLong("alaram_manager_repeat_time", 0)
        editor.commit()

    }


}
