/*
 * Gson model with one Boolean from key K, returned by getTestFinish, getERR and
 * getSelectedAMAZING.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_Amazing_OK {
    @SerializedName("K")
    val _K: Boolean = false
}
