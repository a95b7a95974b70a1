/*
 * Gson model for one news entry keyed by single letters; each property keeps its default when its
 * key is absent.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_News_Model {

    @SerializedName("A")
    var _ID: Int = 0

    @SerializedName("B")
    var _NAME = ""

    @SerializedName("C")
    var _ICON = ""

    @SerializedName("D")
    var _LINK = ""

    /**
     * Only deserialization sets this flag; callers can read it but not change it.
     */
    @SerializedName("H")
    var _ERROR: Boolean = false
        private set

    @SerializedName("E")
    var _COMMENT_OK: Int = 0

    @SerializedName("F")
    var _TIME = ""
}
