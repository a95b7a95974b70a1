/*
 * Gson model holding one Int read from JSON key A, which stays 0 when the key is absent.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_Amazing {
    @SerializedName("A")
    var _A: Int= 0
}
