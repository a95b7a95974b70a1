/*
 * Holds one shared set of settings, built once when the object is first used: server addresses,
 * database names and versions, table and column names, preference keys, request codes and default
 * timer lengths. Most members are read-only values assigned in init. PATH, KEY_USER_NAME and the
 * two timer defaults are vars, so a change made by any caller is seen by every later reader in the
 * same process. The base addresses all come from a single host string read from the system
 * property "dravora.host".
 */
package com.dravora.dravora.Database

import android.os.Environment

/**
 * A Kotlin object initialises once, on first access, so the "dravora.host" property must be set
 * before anything first touches Constants; setting it later changes nothing.
 */
object Constants {
    val URL: String
    val URL_IMAGES: String
    val BLOG_IMAGES: String
    val IMAGES: String

    //DATABASE SETTINGS
    val KEY_DATABASE_NAME: String
    val KEY_ANSWER_DATABASE_NAME: String
    /**
     * Kept as plain Ints, separate from the answer database version, so each of the two databases
     * carries its own number.
     */
    val KEY_DATABASE_VERSION: Int
    val KEY_ANSWER_DATABASE_VERSION: Int

    //Tables
    val TEST: String
    val COMMENT: String
    val BOOK: String
    val _UPDATE: String
    val _REWARDED: String
    val CATEGORY: String
    val ANSWERS: String
    val LESSONS: String
    val NEWS: String
    val TEST_DATE: String

    //Fileds
    val Questions: String
    val SIKLAR: String
    val _ID: String
    val _NAME: String
    val _LINK: String
    val _OK: String
    val _T_OK: String
    val _F_OK: String
    val _UNITE_OK: String
    val _U_OK: String
    val _BOOK_P: String
    val _ICON: String
    val _D_SAYISI: String
    val _COUNT: String
    val _DATE: String
    val _AMAZING: String

    //Keys
    val KEY_DATE_SORT: String
    /**
     * Every key below is a plain string, so two keys that happen to share a value would read and
     * write the same entry.
     */
    val KEY_FIST: String
    val KEY_KIND: String
    val KEY_THEME: String
    val THEME_DARK: String
    val THEME_LIGHT: String
    val Sounds_On: String
    val Vibration_On: String
    val Keep_Screen_On: String
    val KEY_ADS: String
    val KEY_TIME: String
    val KEY_ZAMAN: String
    /**
     * The value contains a dotless "ı", so a key written with an ASCII "i" is a different string
     * and will not match it.
     */
    val KEY_REMOVE_QUIZS: String
    val KEY_RESET: String
    val KEY_VERSION: String
    val KEY_VIEW: String
    val KEY_STIL: String
    val KEY_PREV_NEXT: String
    /**
     * These are the strings "1" to "5", not numbers, so compare them with string equality.
     */
    val ONE: String
    val TWO: String
    val THREE: String
    val FOUR: String
    val FIVE: String
    val DATE_ID: String
    val NOTI: String
    val NOTI_ID: String
    val NOTI_SISTEM_ID: String

    val YER: String
    val _INFO: String
    val _SIZE: String
    val _ACTIVE: String
    val _TIME_START: String
    val _TOTAL_SURE: String
    val _TOTAL_KONT: String
    val _TOTAL_SABITI: String
    val _DURUM: String
    val _INDEXING: String
    val _OY: String
    /**
     * The Int request codes 9010, 1111 and 5555 differ from each other, so a returned code can be
     * matched to exactly one of them.
     */
    val _DEFAULT_REQUEST: Int
    val _DEFAULT_SEND_TIME: String
    val _BLOG_REQUEST: Int
    val _ADS_REQUEST: Int
    val _BAGDER_: String

    /**
     * These vars start from the values set in init; a reassignment lasts only while the process
     * runs, because nothing here stores it.
     */
    var PATH: String
    var KEY_USER_NAME: String
    var _TIME_DEFAULT: Int
    /**
     * Timer lengths are in milliseconds; 24 hours is 86,400,000, well inside Int range, though a
     * product above about 596 hours would overflow Int.
     */
    var _REWARDED_TIME_DEFAULT: Int

    /**
     * Every val declared without a value must be assigned exactly once in this block, or the
     * object does not compile.
     */
    init {
        // Each base URL ends with a slash so relative paths can be appended as they are.
        // The setting "dravora.host" points every address at another server, such as a stand-in
        // on this machine.
        val host = System.getProperty("dravora.host") ?: "http://www.quizapp.example/"
        this.URL = host + "android/"
        this.URL_IMAGES = host + "upload/test/"
        this.IMAGES = host
        this.BLOG_IMAGES = host + "upload/blog/"
        this.KEY_DATABASE_NAME = "theinekdb"
        this.KEY_ANSWER_DATABASE_NAME = "theinekdb_answer"
        this.KEY_DATABASE_VERSION = 40
        this.KEY_ANSWER_DATABASE_VERSION = 10
        this.TEST = "test"
        this.COMMENT = "comment"
        this.BOOK = "book"
        this._UPDATE = "_update"
        this._REWARDED = "rewarded"
        this.CATEGORY = "category"
        this.ANSWERS = "answers"
        this.LESSONS = "lessons"
        this.NEWS = "news"
        this.TEST_DATE = "test_date"
        this.Questions = "questions"
        this.SIKLAR = "siklar"
        this._ID = "_id"
        this._NAME = "_name"
        this._LINK = "_link"
        this._OK = "_ok"
        this._T_OK = "_t_ok"
        this._F_OK = "_f_ok"
        this._UNITE_OK = "_unite_ok"
        this._U_OK = "_u_ok"
        this._BOOK_P = "_book_p"
        this._ICON = "_icon"
        this._D_SAYISI = "_d_sayisi"
        this._COUNT = "_count"
        this._DATE = "_DATE"
        this._AMAZING = "_amazing"
        this.KEY_DATE_SORT = "KEY_DATE_SORT"
        this.KEY_FIST = "FIST_OPEN"
        this.KEY_KIND = "kind"
        this.KEY_THEME = "theme"
        this.THEME_DARK = "dark"
        this.THEME_LIGHT = "light"
        this.Sounds_On = "soundsOn"
        this.Vibration_On = "vibrationOn"
        this.Keep_Screen_On = "keepScreenOn"
        this.KEY_ADS = "reklam"
        this.KEY_TIME = "time"
        this.KEY_ZAMAN = "zaman"
        this.KEY_REMOVE_QUIZS = "removeQuızs"
        this.KEY_RESET = "reset"
        this.KEY_VERSION = "version"
        this.KEY_VIEW = "test_view"
        this.KEY_STIL = "test_stil"
        this.KEY_PREV_NEXT = "prev_next"
        this.ONE = "1"
        this.TWO = "2"
        this.THREE = "3"
        this.FOUR = "4"
        this.FIVE = "5"
        this.DATE_ID = "DATE_ID"
        this.NOTI = "noti"
        this.NOTI_ID = "noti_id"
        this.NOTI_SISTEM_ID = "noti_sistem_id"
        this.YER = "yer"
        this._INFO = "info"
        this._SIZE = "_size"
        this._ACTIVE = "active"
        this._TIME_START = "time_start"
        this._TOTAL_SURE = "total_sure"
        this._TOTAL_KONT = "total_kont"
        this._TOTAL_SABITI = "total_sabiti"
        this._DURUM = "_durum_"
        this._INDEXING = "_indexing"
        this._OY = "oy"
        this._DEFAULT_REQUEST = 9010
        this._DEFAULT_SEND_TIME = "_default_send_time"
        this._BLOG_REQUEST = 1111
        this._ADS_REQUEST = 5555
        this._BAGDER_ = "_badger_"
        // The Downloads directory is read once, at first access, and the trailing slash lets file
        // names be appended directly.
        this.PATH =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/dravora/"
        this.KEY_USER_NAME = "user_name"

        //3600000 milisaniye 1 saat => 14400000 4 saat
        this._TIME_DEFAULT = 3600000 * 4

        //24 saat
        this._REWARDED_TIME_DEFAULT = 3600000 * 24
    }
}
