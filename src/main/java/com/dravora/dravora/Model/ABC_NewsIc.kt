/*
 * Gson model holding two content strings, an optional list of ABC_Amazing items under key "C", and
 * an error flag.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_NewsIc {
    @SerializedName("A")
    val _CONTENT: String = ""
    @SerializedName("B")
    val _CONTENT_2: String = ""
    @SerializedName("C")
    var abc_amazing: ArrayList<ABC_Amazing>? = null
        private set
    @SerializedName("H")
    var _ERROR = false
        private set
}
