/*
 * A single callback, yanitla, that receives an Int position.
 */
package com.dravora.dravora.Interface

interface ABC_answer_listiner {
    fun yanitla(position: Int)

}
