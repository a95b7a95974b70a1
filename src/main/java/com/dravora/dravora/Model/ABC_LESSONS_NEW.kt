/*
 * Response of getSelectedLessons: an error flag plus nullable lists of ABC_Lesson (key A) and
 * ABC_FastItem (key B).
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_LESSONS_NEW {

    //Hata
    @SerializedName("H")
    val _ERROR : Boolean = false

    //Başlıkları barındırıyor.
    @SerializedName("A")
    val A : List<ABC_Lesson>? = null

    //hızlı erişim
    @SerializedName("B")
    val B : List<ABC_FastItem>? = null

}
