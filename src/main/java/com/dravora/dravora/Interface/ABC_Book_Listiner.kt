/*
 * Click and long-click callbacks for a position, which also hand the implementer a ProgressBar and
 * a RelativeLayout.
 */
package com.dravora.dravora.Interface

import android.widget.ProgressBar
import android.widget.RelativeLayout

interface ABC_Book_Listiner {

    fun onItemClick(position: Int, progse: ProgressBar, relative: RelativeLayout)
    fun onLongClick(position: Int, progse: ProgressBar, relative: RelativeLayout)
}
