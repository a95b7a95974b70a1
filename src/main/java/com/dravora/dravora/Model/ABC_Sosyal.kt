/*
 * Gson model pairing a name under "A" with a _TIP string under "B".
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_Sosyal {
    @SerializedName("A")
    val _NAME: String = ""
    @SerializedName("B")
    val _TIP: String = ""
}
