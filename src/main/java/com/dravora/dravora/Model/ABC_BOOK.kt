/*
 * Gson model nested in ABC_LessonsItem under key G. Keys A to D, F and H fill its six fields, and
 * H is a Boolean error flag.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_BOOK {
    @SerializedName("A")
    var _ID : Int = 0

    @SerializedName("B")
    var _NAME : String = ""

    @SerializedName("C")
    var _ACIKLAMA : String = ""

    @SerializedName("D")
    var _LINK : String = ""

    @SerializedName("F")
    var _SIZE : String  = ""

    @SerializedName("H")
    var _ERROR : Boolean = false

}
