/*
 * Gson model holding a single content string from key A.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_Lessons_Item {

    @SerializedName("A")
    val _CONTENT : String = ""

}
