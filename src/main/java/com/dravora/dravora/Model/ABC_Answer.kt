/*
 * Gson model pairing answer (key A) with answer_IMG (key B), both empty strings by default.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_Answer {
    @SerializedName("A")
    val answer: String = ""
    @SerializedName("B")
    val answer_IMG: String = ""
}
