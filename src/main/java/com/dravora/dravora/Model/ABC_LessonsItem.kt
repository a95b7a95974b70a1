/*
 * Gson model for one lesson entry, listed by getSelectedLessonsItem and nested in ABC_LESSONS_RC.
 * Keys A to H fill its fields, with an ABC_BOOK under key G.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_LessonsItem {

    @SerializedName("A")
    var _NAME : String = ""

    @SerializedName("B")
    var _LINK : String = ""

    @SerializedName("C")
    var _OK: Int = 0

    @SerializedName("D")
    var _F_OK: Int = 0

    @SerializedName("E")
    var _T_OK: Int = 0

    @SerializedName("F")
    var _UNITE_OK: Int = 0


    /**
     * Has no SerializedName key, so it keeps the value 1 set at construction.
     */
    var _U_OK : Int = 1

    @SerializedName("G")
    var _BOOK : ABC_BOOK? = null

    @SerializedName("H")
    var _ERROR: Boolean = false
}
