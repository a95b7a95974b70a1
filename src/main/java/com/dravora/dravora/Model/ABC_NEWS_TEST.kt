/*
 * Response of getSelectedQuestionItem: nullable lists of ABC_QuestionItem (key A) and ABC_Sosyal
 * (key B).
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_NEWS_TEST {

    @SerializedName("A")
    val _A : List<ABC_QuestionItem>? = null

    @SerializedName("B")
    val _B: List<ABC_Sosyal>? = null

}
