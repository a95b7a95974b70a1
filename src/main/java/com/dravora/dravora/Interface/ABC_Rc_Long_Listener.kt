/*
 * A single long-click callback that receives the position through the parameter pozition.
 */
package com.dravora.dravora.Interface

interface ABC_Rc_Long_Listener {
    fun onLongClick(pozition : Int)
}
