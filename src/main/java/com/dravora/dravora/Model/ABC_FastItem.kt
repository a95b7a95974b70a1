/*
 * Gson model with a name from key A and an error flag from key H.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_FastItem {
    @SerializedName("A")
    var _NAME : String = ""

    @SerializedName("H")
    val _ERROR: Boolean = false
}
