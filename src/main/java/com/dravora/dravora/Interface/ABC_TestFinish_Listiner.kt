/*
 * Two no-argument callbacks, onItemClick_Finish and onCheck, that carry no data.
 */
package com.dravora.dravora.Interface

interface ABC_TestFinish_Listiner {
    fun onItemClick_Finish()
    fun onCheck()
}
