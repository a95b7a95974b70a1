/*
 * A single no-argument callback, call, that passes no data to the implementer.
 */
package com.dravora.dravora.Interface

interface ABC_Menu_Listiner {

    fun call()

}
