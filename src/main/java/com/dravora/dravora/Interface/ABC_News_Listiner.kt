/*
 * Two callbacks, Click and LastItem, each receiving one Int id.
 */
package com.dravora.dravora.Interface

interface ABC_News_Listiner {
    fun Click(id : Int)
    fun LastItem(id : Int)
}
