/*
 * Nullable list of ABC_Lessons_Item from key A, plus an error flag.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_Lesson {

    @SerializedName("A")
    val _CONTENT : List<ABC_Lessons_Item>? = null

    @SerializedName("H")
    val _ERROR: Boolean = false

}
