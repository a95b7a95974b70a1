/*
 * Callback that reports a position together with a Boolean fav value.
 */
package com.dravora.dravora.Interface

interface ABC_Position_Listiner {
    fun position(position : Int, fav : Boolean)
}
