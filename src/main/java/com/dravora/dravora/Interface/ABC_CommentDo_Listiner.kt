/*
 * Two callbacks: buyut takes a Boolean, and send takes text plus a bro string.
 */
package com.dravora.dravora.Interface

interface ABC_CommentDo_Listiner {

    fun buyut(yer : Boolean)

    fun send(text : String, bro : String)

}
