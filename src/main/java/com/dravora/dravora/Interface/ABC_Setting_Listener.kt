/*
 * Two no-argument callbacks, category and theme, that carry no data.
 */
package com.dravora.dravora.Interface

interface ABC_Setting_Listener {
    fun category()
    fun theme()
}
