/*
 * Gson model for one comment, read from keys A to G, Y and H.
 */
package com.dravora.dravora.Model

import com.google.gson.annotations.SerializedName

class ABC_Comment_Models {

    /**
     * id and _BRO_ID are Strings that default to "0", not Ints.
     */
    @SerializedName("A")
    var id: String = "0"

    @SerializedName("B")
    var _NAME : String = ""

    @SerializedName("C")
    var _ICON : String = ""

    @SerializedName("D")
    var _COMMENT : String = ""

    /**
     * notirlike and irlike are separate Int values from keys E and F.
     */
    @SerializedName("E")
    var notirlike : Int = 0

    @SerializedName("F")
    var irlike : Int = 0

    @SerializedName("G")
    var _BRO_ID : String = "0"

    @SerializedName("Y")
    var _SPACE : Int = 0

    @SerializedName("H")
    var _ERROR : Boolean = false

}
