/*
 * Callbacks that report an Int position and pass a Boolean through finish.
 */
package com.dravora.dravora.Interface

interface ABC_ViewPager_Listener {

    fun position(position : Int)
    fun finish(fin : Boolean)

}
