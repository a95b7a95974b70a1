/*
 * A single callback that reports an item position as an Int.
 */
package com.dravora.dravora.Interface

interface ABC_Question_Listener {
    fun onItemClick(position : Int)
}
