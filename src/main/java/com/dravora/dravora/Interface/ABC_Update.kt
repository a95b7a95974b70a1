/*
 * A single callback, onUpdate, that receives one Boolean named yan.
 */
package com.dravora.dravora.Interface

interface ABC_Update {
    fun onUpdate(yan : Boolean)
}
