/*
 * Plain holder of a name, a link and an _ADS flag that starts as true.
 */
package com.dravora.dravora.Model

class ABC_CategoryLessonsItem {
    var _NAME : String = ""
    var _LINK : String = ""
    var _ADS  : Boolean = true

}
