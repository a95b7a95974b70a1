/*
 * Gson response wrapper bundling test, lesson and category lists with a string D and an error
 * flag.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_Test_Rc {
    /**
     * Each list stays null, not empty, when its key is missing, so callers must check before
     * iterating.
     */
    @SerializedName("A")
    var A: List<ABC_TestItem>? = null
        private set
    @SerializedName("B")
    var B: List<ABC_LessonsItem>? = null
        private set
    @SerializedName("C")
    var C: List<ABC_CategoryItem_All>? = null
        private set

    @SerializedName("D")
    val D = ""

    @SerializedName("H")
    var _ERROR = false
        private set
}
