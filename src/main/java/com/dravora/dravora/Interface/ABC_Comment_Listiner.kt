/*
 * like receives two Ints, yer and devam, while yanitla receives one Int.
 */
package com.dravora.dravora.Interface

interface ABC_Comment_Listiner {

    fun like(yer: Int, devam : Int)

    fun yanitla(pc : Int)

}
