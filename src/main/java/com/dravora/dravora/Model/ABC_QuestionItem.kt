/*
 * Gson model for one question item: size, name, icon, the integer _SIK and an optional answer
 * list.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_QuestionItem {
    /**
     * The defaults 1 and 5 apply only when the JSON omits keys "A" and "D".
     */
    @SerializedName("A")
    val _SIZE: Int = 1
    @SerializedName("B")
    val _NAME: String = ""
    @SerializedName("C")
    val _ICON: String = ""
    @SerializedName("D")
    val _SIK: Int = 5
    @SerializedName("E")
    var _ANSWER: ArrayList<ABC_Answer>? = null
        private set
    @SerializedName("H")
    var _ERROR = false
        private set
}
