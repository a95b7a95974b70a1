/*
 * Click callback by position, where a long click also passes a name string.
 */
package com.dravora.dravora.Interface

interface ABC_CategoryIc_Listener {
    fun onItemClick(position: Int)
    fun onLongClick(position: Int, name: String)
}
