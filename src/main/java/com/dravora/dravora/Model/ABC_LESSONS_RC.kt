/*
 * Element returned by getLessonsRc: an error flag, a string from key C, and nullable lists of
 * ABC_LessonsItem and ABC_CategoryItem_All.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_LESSONS_RC {
    //Hata
    @SerializedName("H")
    val _ERROR : Boolean = false

    @SerializedName("C")
    val C : String = ""

    //Başlıkları barındırıyor.
    @SerializedName("A")
    val A: List<ABC_LessonsItem>? = null

    @SerializedName("B")
    val B: List<ABC_CategoryItem_All>? = null
}
