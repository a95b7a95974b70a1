/*
 * Gson model for a test date entry: numeric id, name, a sort value and an error flag.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_TestDateItem {
    @SerializedName("A")
    var _ID: Int = 0
    @SerializedName("B")
    var _NAME = ""
    @SerializedName("C")
    var _DATE_SORT = 0
        private set
    @SerializedName("H")
    var _ERROR = false
        private set
}
