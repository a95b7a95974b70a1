/*
 * Gson model for one test: link, test date id, name, a count defaulting to 20, and an error flag.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_TestItem {
    /**
     * It has no SerializedName, so no single-letter key fills it.
     */
    var _D_SAYISI: Int = 0
    @SerializedName("A")
    var _LINK = ""
    @SerializedName("B")
    var _TEST_DATE_ID: Int = 0
    @SerializedName("C")
    var _NAME = ""
    @SerializedName("D")
    var _Count = 20
    @SerializedName("H")
    var _ERROR = false
        private set
}
