/*
 * Gson model for one notification: id, title, info text, image, link, two further strings and a
 * date, all strings, plus an error flag.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_Notification {
    @SerializedName("A")
    val _ID: String = ""

    @SerializedName("B")
    val _TITLE: String = ""

    @SerializedName("C")
    val _INFO: String = ""

    @SerializedName("D")
    val _IMG: String = ""

    @SerializedName("E")
    val _LINK: String = ""

    @SerializedName("F")
    val _DIGER: String = ""

    @SerializedName("G")
    val _YER: String = ""

    @SerializedName("T")
    val _DATE: String = ""

    /**
     * As in the sibling models, key "H" carries the error flag.
     */
    @SerializedName("H")
    var _ERROR = false
        private set
}
