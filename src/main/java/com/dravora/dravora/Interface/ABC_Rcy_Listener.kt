/*
 * Click and long-click callbacks, both receiving only a list position.
 */
package com.dravora.dravora.Interface

interface ABC_Rcy_Listener {

    fun onItemClick(position: Int)
    fun onLongClick(position: Int)

}
