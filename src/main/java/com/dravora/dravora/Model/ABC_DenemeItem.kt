/*
 * Plain holder of nine Int values, all starting at 0 except _SIZE, which starts at 1.
 */
package com.dravora.dravora.Model

class ABC_DenemeItem {
    var dsik : Int = 0
    var dogru : Int = 0
    var yanlis : Int = 0
    var cevapgor : Int = 0
    var tiklanann : Int = 0
    var daha_Once : Int = 0
    var tiklanma : Int = 0
    var _SIZE : Int = 1
    var tiklanann2 : Int = 0

}
