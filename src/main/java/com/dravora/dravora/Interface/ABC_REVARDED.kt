/*
 * Click callback carrying a position, a name, an item link and an Int type.
 */
package com.dravora.dravora.Interface

interface ABC_REVARDED {
    fun onClick(position: Int,_name : String, _item_link : String, _type: Int)
}
