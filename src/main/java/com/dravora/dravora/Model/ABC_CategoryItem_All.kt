/*
 * Holds two nullable ABC_CategoryItem lists from keys A and B, and both stay null when their key
 * is absent.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_CategoryItem_All {

    @SerializedName("A")
    val _A: ArrayList<ABC_CategoryItem>? = null

    @SerializedName("B")
    val _B: ArrayList<ABC_CategoryItem>? = null

    val _ERROR: Boolean = false
}
