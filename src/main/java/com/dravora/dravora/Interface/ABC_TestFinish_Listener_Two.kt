/*
 * A single no-argument callback named finish_ that carries no data.
 */
package com.dravora.dravora.Interface

interface ABC_TestFinish_Listener_Two {
    fun finish_()
}
