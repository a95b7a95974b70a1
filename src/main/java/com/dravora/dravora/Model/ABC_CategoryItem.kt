/*
 * Gson model for one category, with name, icon and link strings from keys A to C and an error flag
 * from H.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_CategoryItem {

    @SerializedName("A")
    var _NAME : String = ""

    @SerializedName("B")
    var _ICON : String = ""

    @SerializedName("C")
    var _LINK : String = ""

    @SerializedName("H")
    val _ERROR: Boolean = false

    var _U_OK : Int = 1
}
